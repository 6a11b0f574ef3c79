/*
 * Downloads two protocols to the simulated BLE pipette and compares the lines it stored. It then
 * lists and erases one through the older text commands, which the simulated pipette answers from
 * its own protocol store.
 */
package velnotia.api.comm.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralmevio.velnotia.CordovaHost;

/**
 * A protocol is downloaded line by line, listed, then erased.
 */
@RunWith(RobolectricTestRunner.class)
public class PipetteProtocolsTest {

	@Test
	public void protocolIsDownloadedListedAndErased() throws Exception {
		CordovaHost host = new CordovaHost();
		velnotiaApiPlugin plugin = PipettePluginTest.start(host);
		SimulatedBlePipette pipette = new SimulatedBlePipette("C0:FF:EE:00:00:03", "PIPETMAN", "PM33333");
		String device = PipettePluginTest.connect(host, plugin, pipette).toString();

		JSONArray tasks = new JSONArray()
				.put(new JSONObject("{\"task_type\":\"TaskAspirate\",\"volume\":100,\"auto_execute\":0,\"speed_code\":2,\"display_text\":\"ASP\"}"))
				.put(new JSONObject("{\"task_type\":\"TaskDispense\",\"volume\":100,\"auto_execute\":1,\"speed_code\":3,\"display_text\":\"DISP\"}"));
		CordovaHost.Callback download = new CordovaHost.Callback();
		// The arguments are the device, the name, number 2, two false flags, the value 1700, the
		// tasks and 0; the number, 1700 and the name come back as the header line.
		plugin.execute("downloadProtocol", new CordovaArgs(new JSONArray().put(device).put("SERIAL").put(2).put(false).put(false).put(1700L).put(tasks).put(0)), download);
		PluginResult downloaded = download.next(15000);
		assertEquals(PluginResult.Status.OK.ordinal(), downloaded.getStatus());
		// Each task becomes a T line after T0=R and T1=O0, holding volume, speed code and display
		// text. The aspirate (auto_execute 0) is written as AN and the dispense (auto_execute 1)
		// as d.
		assertEquals(Arrays.asList("2,1700,SERIAL", "T0=R", "T1=O0", "T2=AN100,2,ASP", "T3=d100,3,DISP"), pipette.text.protocols.get(2));

		// a task waiting for the user, then another one
		tasks = new JSONArray().put(new JSONObject("{\"task_type\":\"TaskWaitForUserAction\",\"action\":\"PRESS_START_BUTTON\",\"display_text\":\"GO\"}"))
				.put(new JSONObject("{\"task_type\":\"TaskBeep\",\"beep_enable\":2}"));
		// The same callback takes the second result.
		plugin.execute("downloadProtocol", new CordovaArgs(new JSONArray().put(device).put("WAIT").put(3).put(false).put(false).put(1800L).put(tasks).put(0)), download);
		assertEquals(PluginResult.Status.OK.ordinal(), download.next(15000).getStatus());
		// Removing protocol 3 leaves only protocol 2 for the listing below.
		assertEquals(Arrays.asList("3,1800,WAIT", "T0=R", "T1=O0", "T2=KP,GO", "T3=B2"), pipette.text.protocols.remove(3));

		// the older answers come back as the pipette sends them, line end included
		assertEquals("2,1700,SERIAL", PipettePluginTest.call(plugin, "getAllPipetteProtocols", device).trim());
		// The simulated pipette capitalizes its answers to older commands, which gives Ok.
		assertEquals("Ok", PipettePluginTest.call(plugin, "eraseProtocol", device, 2, 1700L, "SERIAL").trim());
		assertTrue(pipette.text.protocols.isEmpty());
		// Erasing the protocol again, now that it is gone, answers Err.
		assertEquals("Err", PipettePluginTest.call(plugin, "eraseProtocol", device, 2, 1700L, "SERIAL").trim());
	}
}
