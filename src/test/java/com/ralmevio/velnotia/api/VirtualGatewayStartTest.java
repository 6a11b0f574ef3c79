package com.ralmevio.velnotia.api;

import static org.junit.Assert.assertEquals;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.RobolectricTestRunner;

import com.ralmevio.eobject.device.api.MessageType;

/**
 * Cordova starts the plugin, which starts the gateway from its assets (its heartbeat goes
 * out); stopVirtualGateway stops it and startVirtualGateway starts it again, once.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualGatewayStartTest {

	@Test
	public void gatewayStartsFromTheAssetsAndStops() throws Exception {
		try (VirtualGatewayHarness vg = new VirtualGatewayHarness()) {
			// The heartbeat, with its sdk version, shows that the gateway started from its assets.
			assertEquals("35", vg.awaitSent(m -> m.getType() == MessageType.EVENT && "vgw1-heartBeat".equals(m.getRequestId()))
					.getValues().get("sdkversion"));
			assertEquals(PluginResult.Status.OK.ordinal(), vg.call("stopVirtualGateway").getStatus());
			assertEquals("false", vg.call("isRunning").getStrMessage());

			assertEquals(PluginResult.Status.OK.ordinal(), vg.call("startVirtualGateway").getStatus());
			vg.awaitRunning();
			// Started while already running. The answer is left unchecked; only the start-up count
			// below matters.
			vg.call("startVirtualGateway");
			vg.platform.put("/api/firmware/lastReleases/MFB001", "{\"releases\":[]}".getBytes());
			vg.call("synchronize", "MFB001", "MF_BUTTON", "1.0.0");
			// Data still flows after the restart.
			assertEquals("OK", vg.call("pushData", "MFB001", "MF_BUTTON", "[[\"BATTERY_LEVEL\",\"80\"]]").getStrMessage());
			assertEquals("OK", vg.call("sendData", "MFB001", "MF_BUTTON").getStrMessage());
			vg.awaitSent(m -> "getData".equals(m.getActionName()) && "80".equals(m.getValues().get("BATTERY_LEVEL")));
			// a start while running starts no second gateway: two start-ups in all
			assertEquals(2, ShadowLog.getLogsForTag("@@@VG").stream().filter(l -> l.msg.equals("messageSender init()")).count());
		}
	}
}
