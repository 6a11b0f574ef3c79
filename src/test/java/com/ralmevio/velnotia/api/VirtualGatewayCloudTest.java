/*
 * Feeds cloud messages into a VirtualGatewayHarness through receive and waits with awaitSent for
 * what the gateway sends back, while the application side listens on a Cordova callback opened
 * through subscribeMessage. The steps depend on one another: MFB001 is synchronized first, so
 * later requests naming it find it connected, while OLD9 is never synchronized. The order is
 * setData forwarded to the application, a heartbeat subscription, firmware updates, and end device
 * deletion.
 */
package com.ralmevio.velnotia.api;

import static org.junit.Assert.assertEquals;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageLevel;
import com.ralmevio.eobject.device.api.MessageType;
import com.ralmevio.velnotia.CordovaHost;

/**
 * Cloud requests, entering through the IoT Hub SDK's callback, reach the application for
 * a pipette and are carried out for the gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualGatewayCloudTest {

	/**
	 * Values come in name and value pairs; an odd count throws.
	 */
	private static DeviceMessage request(String deviceId, String service, String action, MessageType type, String requestId, String... values) {
		DeviceMessage message = new DeviceMessage();
		message.setDeviceId(deviceId);
		message.setServiceName(service);
		message.setActionName(action);
		message.setType(type);
		message.setRequestId(requestId);
		for (int i = 0; i < values.length; i += 2) {
			message.getValues().put(values[i], values[i + 1]);
		}
		return message;
	}

	@Test
	public void cloudRequestsAreCarriedOut() throws Exception {
		try (VirtualGatewayHarness vg = new VirtualGatewayHarness()) {
			// An empty release list is served for MFB001 ahead of synchronize.
			vg.platform.put("/api/firmware/lastReleases/MFB001", "{\"releases\":[]}".getBytes());
			// Registers MFB001 as an MF_BUTTON end device at version 1.0.0; the firmware and
			// delete requests below rely on it being connected.
			vg.call("synchronize", "MFB001", "MF_BUTTON", "1.0.0");
			CordovaHost.Callback messages = new CordovaHost.Callback();
			vg.plugin.execute("subscribeMessage", new org.apache.cordova.CordovaArgs(new org.json.JSONArray()), messages);
			// Gives the subscription time to register before the first cloud message.
			Thread.sleep(500);

			vg.receive(request("MFB001", "dataService", "setData", MessageType.REQUEST, "r1", "dataName", "SERIAL_NUMBER", "dataValue", "MFB0001"));
			// Waits up to 10 s, running the main looper; keepCallback true leaves the callback
			// open for further messages.
			PluginResult forApplication = messages.next(10000);
			assertEquals(true, forApplication.getKeepCallback());
			assertEquals("SERIAL_NUMBER", new JSONObject(forApplication.getStrMessage()).getJSONObject("values").getString("dataName"));
			// Besides forwarding the request to the application, the gateway answers r1 itself
			// with dataValidation OK.
			assertEquals("OK", vg.awaitSent(m -> "r1".equals(m.getRequestId())).getValues().get("dataValidation"));

			vg.receive(request("vgw1", "notification", "heartBeat", MessageType.SUBSCRIPTION, "hb2", "period", "600"));
			// The heartbeat subscription is first answered with a RESPONSE and then produces an
			// EVENT.
			vg.awaitSent(m -> "hb2".equals(m.getRequestId()) && m.getType() == MessageType.RESPONSE);
			vg.awaitSent(m -> "hb2".equals(m.getRequestId()) && m.getType() == MessageType.EVENT);

			// the gateway's update service downloads the image for the end device the request names
			vg.platform.put("/files/x.hex", ":00000001FF\n".getBytes());
			vg.receive(request("vgw1", "update", "firmwareUpdate", MessageType.REQUEST, "u1", "endDeviceId", "MFB001", "imageURL", vg.platform.getUrl() + "/files/x.hex", "updateMode", "1"));
			assertEquals("OK", vg.awaitSent(m -> "u1".equals(m.getRequestId())).getValues().get("firmwareValidation"));
			// The image is fetched from the stub exactly once.
			assertEquals(1, vg.platform.requests("GET", "/files/x.hex").size());
			// OLD9 was never synchronized, so this update is refused with a FATAL level and an
			// error_msg naming it.
			vg.receive(request("vgw1", "update", "firmwareUpdate", MessageType.REQUEST, "u2", "endDeviceId", "OLD9", "imageURL", vg.platform.getUrl() + "/files/x.hex", "updateMode", "1"));
			DeviceMessage update = vg.awaitSent(m -> "u2".equals(m.getRequestId()));
			assertEquals(MessageLevel.FATAL, update.getLevel());
			assertEquals("endDevice is not connected OLD9", update.getValues().get("error_msg"));

			// a pipette still connected is refused, one no longer there is accepted
			vg.receive(request("vgw1", "manageEndDevice", "deleteEndDevice", MessageType.REQUEST, "d1", "endDeviceId", "MFB001"));
			assertEquals("device connected", vg.awaitSent(m -> "d1".equals(m.getRequestId())).getValues().get("error_msg"));
			vg.receive(request("vgw1", "manageEndDevice", "deleteEndDevice", MessageType.REQUEST, "d2", "endDeviceId", "OLD9"));
			// The accepted deletion is reported at INFO level and names the removed end device.
			assertEquals("OLD9", vg.awaitSent(m -> "d2".equals(m.getRequestId()) && m.getLevel() == MessageLevel.INFO).getValues().get("endDeviceId"));
		}
	}
}
