package com.ralmevio.velnotia.api;

import static org.junit.Assert.assertEquals;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralmevio.eobject.device.api.MessageType;

/**
 * V1/V2: Cordova starts the plugin, which starts the gateway from its assets (its heartbeat goes
 * out); stopVirtualGateway stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualGatewayStartTest {

	@Test
	public void gatewayStartsFromTheAssetsAndStops() throws Exception {
		try (VirtualGatewayHarness vg = new VirtualGatewayHarness()) {
			assertEquals("35", vg.awaitSent(m -> m.getType() == MessageType.EVENT && "vgw1-heartBeat".equals(m.getRequestId()))
					.getValues().get("sdkversion"));
			assertEquals(PluginResult.Status.OK.ordinal(), vg.call("stopVirtualGateway").getStatus());
			assertEquals("false", vg.call("isRunning").getStrMessage());
		}
	}
}
