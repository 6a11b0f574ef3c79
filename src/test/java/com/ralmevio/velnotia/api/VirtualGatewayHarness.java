package com.ralmevio.velnotia.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import android.os.Looper;

import org.apache.cordova.PluginResult;
import org.robolectric.shadows.ShadowLog;

import com.microsoft.azure.sdk.iot.device.Message;
import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;
import com.ralmevio.velnotia.CordovaHost;
import com.ralmevio.velnotia.api.managers.ContextManager;
import com.ralmevio.velnotia.api.managers.impl.ConfigurationManagerImpl;
import com.ralmevio.velnotia.api.messaging.impl.IoTHubConnector;

import platform.PlatformServer;

/**
 * The VirtualGateway as Cordova starts it, its platform URL pointed at the platform stand-in.
 * IoT Hub is cloud only: what the gateway sends is read where the sender logs it, and cloud
 * messages enter through the SDK's callback.
 */
public class VirtualGatewayHarness implements AutoCloseable {

	public final CordovaHost host;

	public final PlatformServer platform;

	public final VirtualGateway plugin;

	/**
	 * The context, the configuration implementation and the platform URL must all be set before
	 * host.start, which starts the gateway that reads them.
	 */
	public VirtualGatewayHarness() throws Exception {
		host = new CordovaHost();
		platform = new PlatformServer(0);
		ContextManager.setContext(host.app);
		ConfigurationManager.setImplementationName(ConfigurationManagerImpl.class.getName());
		ConfigurationManager.getInstance().getConfiguration().put("server.eobject.url", platform.getUrl());
		plugin = host.start(new VirtualGateway(), "VirtualGateway");
		awaitRunning();
	}

	/**
	 * Polls isRunning every 100 ms up to 300 times, about 30 s, on top of each call's own wait of
	 * up to 20 s. It fails unless the answer is "true".
	 */
	public void awaitRunning() throws Exception {
		String running = "false";
		for (int i = 0; i < 300 && running.equals("false"); i++) {
			Thread.sleep(100);
			running = call("isRunning").getStrMessage();
		}
		assertEquals("true", running);
	}

	/**
	 * @return the first result of the action, null after 20 s
	 */
	public PluginResult call(String action, Object... args) throws Exception {
		return CordovaHost.call(plugin, action, 20000, args);
	}

	/**
	 * @return the messages the gateway sent (or tried to send) to IoT Hub
	 */
	public List<DeviceMessage> sent() {
		List<DeviceMessage> messages = new ArrayList<DeviceMessage>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IoTHubSender")) {
			// The sender's own text comes before the message JSON. Parsing starts at the first
			// '{', and lines without one are skipped.
			int json = item.msg.indexOf('{');
			if (json >= 0) {
				messages.add(MessageHelper.fromJson(item.msg.substring(json)));
			}
		}
		// The list is in log order, so awaitSent returns the earliest match.
		return messages;
	}

	/**
	 * @return the first message sent that matches, waiting up to 10 s
	 */
	public DeviceMessage awaitSent(Predicate<DeviceMessage> matching) throws InterruptedException {
		// 100 tries, 100 ms apart: about 10 s.
		for (int i = 0; i < 100; i++) {
			// Tasks posted to the main looper run only when the test idles it, so a send queued
			// there is logged before the check.
			shadowOf(Looper.getMainLooper()).idle();
			for (DeviceMessage message : sent()) {
				if (matching.test(message)) {
					return message;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("not sent");
	}

	/**
	 * A message from the cloud, through the SDK's callback.
	 */
	public void receive(DeviceMessage message) {
		// No callback context is passed; the payload is the message as UTF-8 JSON.
		IoTHubConnector.getInstance().execute(new Message(MessageHelper.toJson(message).getBytes(StandardCharsets.UTF_8)), null);
	}

	@Override
	public void close() {
		platform.close();
	}
}
