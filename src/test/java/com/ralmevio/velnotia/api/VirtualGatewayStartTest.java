package com.ralmevio.velnotia.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralmevio.velnotia.CordovaHost;

/**
 * V1/V2: Cordova starts the plugin, which starts the gateway from its assets.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualGatewayStartTest {

	@Test
	public void gatewayStartsFromTheAssets() throws Exception {
		CordovaHost host = new CordovaHost();
		VirtualGateway plugin = host.start(new VirtualGateway(), "VirtualGateway");
		String running = "false";
		for (int i = 0; i < 300 && running.equals("false"); i++) {
			Thread.sleep(100);
			running = CordovaHost.call(plugin, "isRunning", 2000).getStrMessage();
		}
		assertEquals("true", running);
	}
}
