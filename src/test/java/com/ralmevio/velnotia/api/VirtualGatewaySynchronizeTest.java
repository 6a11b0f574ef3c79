/*
 * Calls synchronize for two pipettes against the platform server. MFB001 is not served under
 * /api/device/get, so the gateway provisions it, reports its firmware version and downloads its
 * one release. PM002 is served there, so it is loaded without a second provisioning POST. Each
 * result is the device as JSON, and the cloud message awaited at the end of each half carries the
 * device's status.
 */
package com.ralmevio.velnotia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import android.os.Environment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Synchronize provisions an unknown pipette on the platform, loads one the platform knows,
 * and checks the firmware releases of each.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualGatewaySynchronizeTest {

	@Test
	public void unknownPipetteIsProvisionedKnownOneLoaded() throws Exception {
		try (VirtualGatewayHarness vg = new VirtualGatewayHarness()) {
			vg.platform.put("/api/firmware/lastReleases/MFB001", ("{\"name\":\"app\",\"model\":\"MF_BUTTON\",\"releases\":[{\"version\":\"1.1.0\",\"url\":\""
					+ vg.platform.getUrl() + "/files/mfb-1.1.0.hex\"}]}").getBytes());
			vg.platform.put("/files/mfb-1.1.0.hex", ":00000001FF\n".getBytes());
			JSONObject provisioned = new JSONObject(vg.call("synchronize", "MFB001", "MF_BUTTON", "1.0.0").getStrMessage());
			assertEquals("MFB001", provisioned.getString("id"));
			assertEquals("MF_BUTTON", provisioned.getString("modelName"));
			// The provisioning request is a POST whose body names the new device.
			assertTrue(vg.platform.requests("POST", "/api/e-object/updateGatewayWithXML").get(0).body.contains("\"MFB001\""));
			assertEquals(1, vg.platform.requests("GET", "/api/e-object/updateDeviceAttributes/MFB001/general/firmwareVersion/1.0.0").size());
			// The release file is stored under Downloads in model/name/version with its file name
			// from the url: here MF_BUTTON/app/1.1.0/mfb-1.1.0.hex.
			File firmware = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MF_BUTTON/app/1.1.0/mfb-1.1.0.hex");
			assertEquals(":00000001FF\n", new String(Files.readAllBytes(firmware.toPath())));
			vg.awaitSent(m -> "MFB001".equals(m.getDeviceId()) && "CREATED".equals(m.getValues().get("status")));

			vg.platform.put("/api/device/get/PM002", "{\"id\":\"PM002\",\"modelName\":\"PIPETMAN\",\"services\":[{\"name\":\"dataService\",\"actions\":[{\"name\":\"getStatus\",\"subscriptions\":[{\"id\":\"s1\"}]}]}]}".getBytes());
			vg.platform.put("/api/firmware/lastReleases/PM002", "{\"name\":\"app\",\"model\":\"PIPETMAN\",\"releases\":[]}".getBytes());
			assertEquals("PM002", new JSONObject(vg.call("synchronize", "PM002", "PIPETMAN", "2.0.0").getStrMessage()).getString("id"));
			// Still one POST: a device the platform already knows is not provisioned again.
			assertEquals(1, vg.platform.requests("POST", "/api/e-object/updateGatewayWithXML").size());
			// A loaded device is announced as CONNECTING, where the provisioned one was CREATED.
			vg.awaitSent(m -> "PM002".equals(m.getDeviceId()) && "CONNECTING".equals(m.getValues().get("status")));
		}
	}
}
