/*
 * Writes a small S19 firmware to external storage and runs updateFreescale against the simulated
 * BLE pipette, whose Freescale bootloader keeps each programmed record in memory. The test then
 * reads back both the code block and the checksum word of the block table.
 */
package velnotia.api.comm.mobile.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.cordova.CordovaArgs;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Environment;

import com.ralmevio.velnotia.CordovaHost;
import com.ralmevio.velnotia.device.USBPipetmanTest;

/**
 * An S19 firmware goes to the Freescale bootloader (activation, 12 s wait, erase, each record,
 * verify, quit) to "FREESCALE OK".
 */
@RunWith(RobolectricTestRunner.class)
public class PipetteFreescaleTest {

	@Test
	public void s19FirmwareIsProgrammed() throws Exception {
		CordovaHost host = new CordovaHost();
		velnotiaApiPlugin plugin = PipettePluginTest.start(host);
		SimulatedBlePipette pipette = new SimulatedBlePipette("C0:FF:EE:00:00:06", "PIPETMAN", "PM66666");
		String device = PipettePluginTest.connect(host, plugin, pipette).toString();

		// Sixteen ESC bytes with CR and LF at offsets 5 and 6, so the program frame has to carry
		// escaped ESC and CR bytes and a raw LF, which the simulated pipette lets through because
		// LF stops ending a command once its Freescale bootloader is active.
		byte[] code = new byte[16];
		Arrays.fill(code, (byte) 0x1b);
		code[5] = 0x0d;
		code[6] = 0x0a;
		// checksum word, then the block table: one block 0x1000-0x100F, then its end
		byte[] table = ByteBuffer.allocate(20).putInt(0).putInt(0x1000).putInt(0x100f).putInt(0).putInt(0).array();
		File firmware = new File(Environment.getExternalStorageDirectory(), "FIRMWARE/V3.10.00.S19");
		firmware.getParentFile().mkdirs();
		// One record holds the code at 0x1000 and one holds the table at 0x15c8, and an end record
		// follows them.
		Files.write(firmware.toPath(), (USBPipetmanTest.s3(0x1000, code) + USBPipetmanTest.s3(0x15c8, table) + "S70500000000FA\n").getBytes(StandardCharsets.US_ASCII));

		CordovaHost.Callback update = new CordovaHost.Callback();
		plugin.execute("updateFreescale", new CordovaArgs(new JSONArray().put(device).put("V3.10.00.S19").put(false).put(true)), update);
		assertEquals("FREESCALE OK", update.next(40000).getStrMessage());
		assertArrayEquals(code, pipette.text.memory.get(1).get(0x1000));
		// The checksum word is written as 0 in the file and reads back as the byte sum of the
		// block: 14 × 0x1b + 0x0d + 0x0a = 378 + 13 + 10 = 401.
		assertEquals(0x1b * 14 + 0x0d + 0x0a, ByteBuffer.wrap(pipette.text.memory.get(1).get(0x15c8)).getInt());
	}
}
