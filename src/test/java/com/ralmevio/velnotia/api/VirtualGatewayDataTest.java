package com.ralmevio.velnotia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.velnotia.CordovaHost;
import com.ralmevio.velnotia.api.managers.DatabaseManager;

/**
 * Values and events pushed by the application are kept, then sent to IoT Hub and cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualGatewayDataTest {

	/**
	 * pushData keeps the last value of each name until sendData sends them once and clears them;
	 * events go the same way.
	 */
	@Test
	public void pushedDataAndEventsAreSentOnce() throws Exception {
		try (VirtualGatewayHarness vg = new VirtualGatewayHarness()) {
			// Synchronize reads the firmware releases from this path; an empty list leaves nothing
			// to download.
			vg.platform.put("/api/firmware/lastReleases/MFB001", "{\"releases\":[]}".getBytes());
			vg.call("synchronize", "MFB001", "MF_BUTTON", "1.0.0");
			assertEquals("OK", vg.call("pushData", "MFB001", "MF_BUTTON", "[[\"BATTERY_LEVEL\",\"80\"],[\"PIPET_COUNTER\",\"12\"]]").getStrMessage());
			// a number is taken as its text
			assertEquals("OK", vg.call("pushData", "MFB001", "MF_BUTTON", "[[\"BATTERY_LEVEL\",78]]").getStrMessage());
			assertEquals("OK", vg.call("pushData", "MFB001", "MF_BUTTON", "[[\"BATTERY_LEVEL\",\"75\"]]").getStrMessage());
			assertEquals("OK", vg.call("pushData", "MFB001", "MF_BUTTON", "[[\"PIPET_COUNTER\",\"13\"]]").getStrMessage());
			// each value is updated in its own row
			assertEquals(2, DatabaseManager.findAllDevices().size());
			assertEquals("OK", vg.call("sendData", "MFB001", "MF_BUTTON").getStrMessage());
			DeviceMessage data = vg.awaitSent(m -> "getData".equals(m.getActionName()));
			// The last pushed value wins: 80, 78 then 75 send 75, and 12 then 13 send 13.
			assertEquals("75", data.getValues().get("BATTERY_LEVEL"));
			assertEquals("13", data.getValues().get("PIPET_COUNTER"));
			// the attributes are updated on the platform by a thread of their own
			for (int i = 0; i < 50 && vg.platform.requests("GET", "/api/e-object/updateDeviceAttributes/MFB001/PIPETTE/BATTERY_LEVEL/75").isEmpty(); i++) {
				Thread.sleep(100);
			}
			// The loop above gives the platform up to 5 s, 50 times 100 ms.
			assertEquals(1, vg.platform.requests("GET", "/api/e-object/updateDeviceAttributes/MFB001/PIPETTE/BATTERY_LEVEL/75").size());
			// Nothing has been pushed since, so this sends no second getData message.
			assertEquals("OK", vg.call("sendData", "MFB001", "MF_BUTTON").getStrMessage());
			assertEquals(1, vg.sent().stream().filter(m -> "getData".equals(m.getActionName())).count());

			// createEvents answers a JSON array of four events, pushed back as they are below.
			String events = vg.call("createEvents").getStrMessage();
			assertEquals(4, new JSONArray(events).length());
			// "test" reads a date from an object, which the date reader refuses: it never answers
			assertNull(CordovaHost.call(vg.plugin, "test", 1000, "MFB001", new JSONObject("{\"date\":\"2020-01-01T00:00:00.000Z\"}")));
			assertEquals("OK", vg.call("pushEvents", "MFB001", "MF_BUTTON", events).getStrMessage());
			assertEquals("OK", vg.call("sendEvents", "MFB001", "MF_BUTTON").getStrMessage());
			vg.awaitSent(m -> "getEvents".equals(m.getActionName()) && "384".equals(m.getValues().get("UserID")));
			// One getEvents message goes out per event, four in all; the second sendEvents adds
			// none.
			assertEquals("OK", vg.call("sendEvents", "MFB001", "MF_BUTTON").getStrMessage());
			assertEquals(4, vg.sent().stream().filter(m -> "getEvents".equals(m.getActionName())).count());
		}
	}
}
