/*
 * Through the Cordova plugin, connects a simulated BLE Pipetman and asks it to activate its
 * bootloader. It then connects a second simulated device at another address, which is in
 * bootloader mode, and has downloadFirmware run a HEX file on it. The HEX text comes from
 * BLEPipettesTest.hex. The checks are the bootloader's list of steps and the image it rebuilds.
 */
package velnotia.api.comm.mobile.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.apache.cordova.CordovaArgs;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Environment;

import com.ralmevio.velnotia.CordovaHost;
import com.ralmevio.velnotia.device.BLEPipettesTest;

/**
 * The Nordic bootloader is activated, the pipette comes back as the DFU device and a HEX
 * firmware runs every DFU step to "ok".
 */
@RunWith(RobolectricTestRunner.class)
public class PipetteDfuTest {

	@Test
	public void bootloaderThenEveryDfuStep() throws Exception {
		CordovaHost host = new CordovaHost();
		velnotiaApiPlugin plugin = PipettePluginTest.start(host);
		SimulatedBlePipette pipette = new SimulatedBlePipette("C0:FF:EE:00:00:04", "PIPETMAN", "PM44444");
		String device = PipettePluginTest.connect(host, plugin, pipette).toString();
		assertEquals("OK", PipettePluginTest.call(plugin, "activateBootloader", device, 2));

		SimulatedBlePipette bootloader = SimulatedBlePipette.inBootloader("C0:FF:EE:00:00:05");
		String dfu = PipettePluginTest.connect(host, plugin, bootloader).toString();
		byte[] data = new byte[600];
		// Seed 2 gives the same 600 bytes on each run: 37 full records and one of 8 bytes.
		new Random(2).nextBytes(data);
		File firmware = new File(Environment.getExternalStorageDirectory(), "FIRMWARE/V3.10.00.hex");
		firmware.getParentFile().mkdirs();
		// The action is passed only the file name, so the file is written under FIRMWARE in
		// external storage, after its parent folder is made.
		Files.write(firmware.toPath(), BLEPipettesTest.hex(data).getBytes(StandardCharsets.US_ASCII));

		CordovaHost.Callback update = new CordovaHost.Callback();
		plugin.execute("downloadFirmware", new CordovaArgs(new JSONArray().put(dfu).put("V3.10.00.hex").put(0).put(true)), update);
		// The first result is awaited for up to 20000 ms and must be ok.
		assertEquals("ok", update.next(20000).getStrMessage());
		// Unlike the library's own DFU test, the receipt interval here is 200.
		assertEquals(Arrays.asList("start", "init", "init complete", "receipt every 200", "receive image", "validate", "activate and reset"),
				bootloader.getBootloader().dfuSteps);
		assertArrayEquals(data, bootloader.getBootloader().getImage());
	}
}
