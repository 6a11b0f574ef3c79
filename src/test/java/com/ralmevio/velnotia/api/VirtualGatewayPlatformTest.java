/*
 * Drives the gateway's platform actions through the Cordova harness. The platform server answers
 * each path the test registers with put and records the requests the asserts count. A pipette
 * counts as connected only after synchronize, so the firmware check is made once before it and
 * once after, and the gateway's saved file exists once synchronize has run.
 */
package com.ralmevio.velnotia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Version and time from the platform, the gateway's file deleted, firmware checked and
 * downloaded for a connected pipette; a pipette not connected or of no known type gets the
 * code's own errors.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualGatewayPlatformTest {

	@Test
	public void platformCallsFilesAndFirmware() throws Exception {
		try (VirtualGatewayHarness vg = new VirtualGatewayHarness()) {
			vg.platform.put("/api/e-object/version", "2.5.0".getBytes());
			assertEquals("2.5.0", vg.call("getVersion").getStrMessage());
			// The time must be ISO 8601 in UTC, with exactly three digits of milliseconds and a
			// trailing Z.
			assertTrue(vg.call("getTime").getStrMessage().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));

			assertEquals("Device not connected", vg.call("checkFirmwareVersion", "PM003", "1.0.0").getStrMessage());
			// Synchronize needs the releases list to be served; an empty list leaves nothing to
			// download.
			vg.platform.put("/api/firmware/lastReleases/PM003", "{\"releases\":[]}".getBytes());
			vg.call("synchronize", "PM003", "PIPETMAN", "1.0.0");
			File saved = new File(vg.host.app.getFilesDir(), "virtualgateway.json");
			assertTrue(saved.exists());
			assertEquals("OK", vg.call("deleteFiles").getStrMessage());
			assertFalse(saved.exists());

			assertEquals("OK", vg.call("checkFirmwareVersion", "PM003", "1.2.0").getStrMessage());
			// Once the device is connected, the check reports the new version to the platform as
			// one GET on the firmwareVersion attribute of the device's general group.
			assertEquals(1, vg.platform.requests("GET", "/api/e-object/updateDeviceAttributes/PM003/general/firmwareVersion/1.2.0").size());
			vg.platform.put("/files/pm-2.0.0.S19", "S9030000FC\n".getBytes());
			String path = vg.call("downloadFirmware", "PM003", vg.platform.getUrl() + "/files/pm-2.0.0.S19").getStrMessage();
			assertEquals("S9030000FC\n", new String(Files.readAllBytes(new File(path).toPath())));
			// A path the platform does not serve gives an empty string, not an error.
			assertEquals("", vg.call("downloadFirmware", "PM003", vg.platform.getUrl() + "/files/none.S19").getStrMessage());

			assertEquals("No Device ID", vg.call("sendData", "X1", "OTHER").getStrMessage());
		}
	}
}
