package com.ralmevio.eobject.backend.core.launch;

import static com.ralmevio.eobject.backend.core.AgentHarness.message;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.microsoft.azure.sdk.iot.device.Message;
import com.ralmevio.eobject.backend.core.AgentHarness;
import com.ralmevio.eobject.backend.core.messaging.impl.connector.iothub.IoTHubConnector;
import com.ralmevio.eobject.device.api.MessageHelper;
import com.ralmevio.eobject.device.api.MessageType;

/**
 * Requests and responses over IoT Hub, which is cloud only: the host name points at this
 * machine, so the hub can't be reached; the request enters through the SDK's callback and the
 * response the gateway service built is what the sender tries to publish. The agent runs in this JVM to reach the callback.
 */
public class AgentIoTHubTest {

	@Test
	public void requestThroughTheSdkCallbackReachesTheGatewayService() throws Exception {
		// The IoT Hub host name points at this machine, so nothing reaches the cloud.
		AgentHarness dirs = new AgentHarness(AgentHarness.GATEWAY_WITH_TEST_SERVICE, "communication.protocole=IOT_HUB",
				"HostName=127.0.0.1", "SharedAccessKey=c2VjcmV0", "network.maxNbOfFailures=10");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// The agent runs in this JVM, so its console output lands in out. The old stream is
		// restored in finally.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Thread launch = new Thread(() -> LaunchAgent.main(new String[] { dirs.conf + "/", dirs.work + "/" }));
			// Daemon, so the JVM can exit while the agent keeps running.
			launch.setDaemon(true);
			launch.start();
			// Up to 30 s for the receiver, then 500 ms more before the request goes in.
			for (int i = 0; i < 300 && !out.toString("UTF-8").contains("receiver starting"); i++) {
				Thread.sleep(100);
			}
			Thread.sleep(500);
			String request = MessageHelper.toJson(message("gw1", "echo", MessageType.REQUEST, "r-iot", "text", "hello"));
			// Calls the connector's callback directly, as the SDK would on an incoming message.
			// The context is null.
			IoTHubConnector.getInstance().execute(new Message(request.getBytes(StandardCharsets.UTF_8)), null);
			// Up to 10 s for the response to be printed.
			for (int i = 0; i < 100 && !out.toString("UTF-8").contains("\"requestId\":\"r-iot\",\"type\":\"RESPONSE\""); i++) {
				Thread.sleep(100);
			}
		} finally {
			System.setOut(console);
		}
		String printed = out.toString("UTF-8");
		assertTrue(printed, printed.contains("message arrived: " + "{\"deviceId\":\"gw1\""));
		assertTrue(printed, printed.matches("(?s).*\"requestId\":\"r-iot\",\"type\":\"RESPONSE\".*\"text\":\"hello\".*"));
	}
}
