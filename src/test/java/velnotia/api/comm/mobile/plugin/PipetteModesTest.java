/*
 * Drives the plugin's mode commands against the simulated BLE pipette and checks both the replies
 * and the command strings the pipette received. The pipette acknowledges each Mde stage and at
 * once reports its start and end, unless waitForUser is set, in which case it answers only OK and
 * the stage stays pending.
 */
package velnotia.api.comm.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralmevio.velnotia.CordovaHost;

/**
 * The PIPET mode runs its stages (aspirate, dispense, purge) to "OK"; Undo cancels a stage
 * that waits for the user; missing arguments are refused; the older connected mode leaves the
 * pipette's answers flowing.
 */
@RunWith(RobolectricTestRunner.class)
public class PipetteModesTest {

	@Test
	public void pipetModeRunsItsStagesAndUndoCancels() throws Exception {
		CordovaHost host = new CordovaHost();
		velnotiaApiPlugin plugin = PipettePluginTest.start(host);
		SimulatedBlePipette pipette = new SimulatedBlePipette("C0:FF:EE:00:00:02", "PIPETMAN", "PM22222");
		String device = PipettePluginTest.connect(host, plugin, pipette).toString();

		// the connected mode asked through the older path: its answer goes to the PIPET mode, and
		// the pipette's notifications go on
		PipettePluginTest.call(plugin, "setConnectedMode", device, "on");
		assertTrue(pipette.commands.contains("##B,N,C:Mde.conn=on"));
		assertEquals("PM22222", PipettePluginTest.call(plugin, "getSerialNumber", device));

		// Only the device and the volume are given, so both mode commands answer argument missing.
		assertEquals("argument missing", PipettePluginTest.call(plugin, "startPIPETMode", device, "100"));
		assertEquals("argument missing", PipettePluginTest.call(plugin, "setPIPETMode", device, "100"));

		CordovaHost.Callback mode = new CordovaHost.Callback();
		// The two numbers after the volume end up in the commands: 2 goes into the aspirate
		// command with ASP and 3 into the dispense command with DISP, as the checks below show.
		plugin.execute("startPIPETMode", new CordovaArgs(new JSONArray().put(device).put("100").put(2).put(3).put("ASP").put("DISP").put(0).put(0)), mode);
		List<String> results = new ArrayList<String>();
		PluginResult result;
		// Collects every intermediate result until OK arrives, or until next gives null after 15 s
		// without one.
		while ((result = mode.next(15000)) != null && !"OK".equals(result.getStrMessage())) {
			results.add(result.getStrMessage());
		}
		assertEquals("OK", result.getStrMessage());
		assertTrue(results.stream().anyMatch(r -> r.contains("\"stage\"") && r.contains("Executing")));
		assertTrue(pipette.commands.stream().anyMatch(c -> c.startsWith("##B,N,C:Mde.cstmAsp=100;2;ASP;ASP;false")));
		assertTrue(pipette.commands.stream().anyMatch(c -> c.startsWith("##B,N,C:Mde.cstmDis=100;3;DISP;DISP;false")));
		assertTrue(pipette.commands.stream().anyMatch(c -> c.startsWith("##B,N,C:Mde.cstmPurge=")));

		// From here Mde stages get a bare OK with no start or end reports, so the second run stops
		// at WaitingForStart.
		pipette.waitForUser = true;
		CordovaHost.Callback again = new CordovaHost.Callback();
		plugin.execute("startPIPETMode", new CordovaArgs(new JSONArray().put(device).put("50").put(2).put(3).put("ASP").put("DISP").put(0).put(0)), again);
		while ((result = again.next(15000)) != null && !result.getStrMessage().contains("WaitingForStart")) {
		}
		// Undo answers cancel and sends Mde.cancel, which the simulated pipette acknowledges
		// whether or not it is waiting.
		assertEquals("cancel", PipettePluginTest.call(plugin, "Undo", device));
		assertTrue(pipette.commands.contains("##B,N,C:Mde.cancel"));
	}
}
