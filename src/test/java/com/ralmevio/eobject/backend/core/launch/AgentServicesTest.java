/*
 * Starts one agent and one platform stub for the whole class, with the Jetty server, the watchdog
 * listener and status writing switched on at free ports and a temporary status path. Tests reach
 * Jetty through plain HttpURLConnection calls in post, reach the device side through the harness's
 * send and next, and reach the watchdog through a raw socket. Because the agent is shared,
 * subscriptions made in one test remain for the later ones, so each test uses its own request ids
 * (alarm0, alarm1, alarm2).
 */
package com.ralmevio.eobject.backend.core.launch;

import static com.ralmevio.eobject.backend.core.AgentHarness.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralmevio.eobject.backend.core.AgentHarness;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageType;

import platform.PlatformServer;

/**
 * The Jetty web service (events for the gateway's and an end device's subscriptions), the watchdog and the status file, with the agent started from conf/.
 */
public class AgentServicesTest {

	private static AgentHarness agent;

	private static PlatformServer platform;

	private static int jettyPort;

	private static int watchDogPort;

	private static File statusFile;

	@BeforeClass
	public static void startAgent() throws Exception {
		platform = new PlatformServer(0);
		jettyPort = AgentHarness.freePort();
		watchDogPort = AgentHarness.freePort();
		// The run directory is not created here, so writing the status file also needs the agent
		// to create its parent.
		statusFile = new File(Files.createTempDirectory("status").toFile(), "run/agent.status");
		agent = new AgentHarness(AgentHarness.GATEWAY_WITH_TEST_SERVICE, "server.eobject.url=" + platform.getUrl(),
				"jetty.server.start=true", "jetty.server.port=" + jettyPort, "watchDogListener.start=true",
				"watchDogListener.port=" + watchDogPort, "write.status.active=true",
				"write.status.file.path=" + statusFile).start();
		// Setup returns only once both listeners accept connections, so no test races their
		// startup.
		AgentHarness.waitForPort(jettyPort);
		AgentHarness.waitForPort(watchDogPort);
	}

	@AfterClass
	public static void stopAgent() throws Exception {
		agent.close();
		platform.close();
	}

	/**
	 * Returns only the HTTP status code, despite the name; the method is passed in, and with a
	 * null body no output stream is opened, as a GET needs.
	 */
	private static int post(String path, String method, String body) throws Exception {
		HttpURLConnection huc = (HttpURLConnection) new URL("http://127.0.0.1:" + jettyPort + path).openConnection();
		huc.setRequestMethod(method);
		if (body != null) {
			huc.setDoOutput(true);
			try (OutputStream out = huc.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// HttpURLConnection gives back 4xx codes here without throwing, which the negative cases
		// below rely on.
		return huc.getResponseCode();
	}

	@Test
	public void addEndDeviceSavesTheGatewayAndUpdatesThePlatform() throws Exception {
		assertEquals(200, post("/addEndDevice", "POST", "<endDevice><id>ed2</id><friendlyName>added</friendlyName></endDevice>"));
		String saved = new String(Files.readAllBytes(new File(agent.conf, "gateway.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(saved.contains("<id>ed2</id>"));
		// The first updateGatewayWithXML request recorded by the stub must carry the new end
		// device.
		assertTrue(platform.requests("POST", "/api/e-object/updateGatewayWithXML").get(0).body.contains("ed2"));

		// Expected codes: 406 for a well-formed end device without an id, 400 for unparsable XML,
		// 405 for a GET.
		assertEquals(406, post("/addEndDevice", "POST", "<endDevice><friendlyName>no id</friendlyName></endDevice>"));
		assertEquals(400, post("/addEndDevice", "POST", "<endDevice><id>"));
		assertEquals(405, post("/addEndDevice", "GET", null));
	}

	@Test
	public void postedDataSetIsSentToMatchingEventDrivenSubscriptions() throws Exception {
		agent.send(message("gw1", "alarm", MessageType.SUBSCRIPTION, "alarm1", "min", "5"));
		agent.next("alarm1", MessageType.RESPONSE);
		// Dated 5000 ms in the past with a validity of 1, so the agent treats this subscription as
		// expired; the check below that no alarm0 message arrives depends on it.
		DeviceMessage expired = message("gw1", "alarm", MessageType.SUBSCRIPTION, "alarm0", "min", "5");
		expired.setDate(new Date(System.currentTimeMillis() - 5000));
		expired.setValidityTime(1);
		agent.send(expired);
		agent.next("alarm0", MessageType.RESPONSE);

		// With min 5, the value 3 produces no event and the value 7 below does.
		assertEquals(200, post("/gw1/test/alarm", "POST", "<dataSet><data name=\"value\" value=\"3\"/></dataSet>"));
		assertEquals(200, post("/gw1/test/alarm", "POST", "<dataSet><data name=\"value\" value=\"7\"/></dataSet>"));
		assertEquals("7", agent.next("alarm1", MessageType.EVENT).getValues().get("value"));
		// Waits 500 ms so that any stray event would have arrived before checking that none
		// carries 3 or alarm0.
		Thread.sleep(500);
		assertFalse(agent.received.stream().anyMatch(m -> "3".equals(m.getValues().get("value")) || "alarm0".equals(m.getRequestId())));
		// A path without the service segment is refused with 417.
		assertEquals(417, post("/gw1/alarm", "POST", "<dataSet/>"));
	}

	@Test
	public void postedDataSetReachesTheEndDevicesSubscription() throws Exception {
		DeviceMessage subscription = message("ed1", "alarm", MessageType.SUBSCRIPTION, "alarm2", "min", "5");
		// The posted path is deviceId/serviceName/actionName, so this subscription matches
		// /ed1/sensor/alarm.
		subscription.setServiceName("sensor");
		agent.send(subscription);
		agent.next("alarm2", MessageType.RESPONSE);

		assertEquals(200, post("/ed1/sensor/alarm", "POST", "<dataSet><data name=\"value\" value=\"9\"/></dataSet>"));
		assertEquals("9", agent.next("alarm2", MessageType.EVENT).getValues().get("value"));
	}

	@Test
	public void watchDogAnswersEachLine() throws Exception {
		try (Socket socket = new Socket("127.0.0.1", watchDogPort)) {
			// Both pings go out in one write; one OK is expected for each newline-ended line.
			socket.getOutputStream().write("ping\nping\n".getBytes(StandardCharsets.UTF_8));
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			assertEquals("OK", in.readLine());
			assertEquals("OK", in.readLine());
		}
	}

	@Test
	public void statusIsWritten() throws Exception {
		// Waits up to 50 × 100 ms for the file, then expects exactly "running" with no newline.
		for (int i = 0; i < 50 && !statusFile.exists(); i++) {
			Thread.sleep(100);
		}
		assertEquals("running", new String(Files.readAllBytes(statusFile.toPath()), StandardCharsets.UTF_8));
	}
}
