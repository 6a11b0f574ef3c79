/*
 * Each test starts a broker or server for one transport, points an agent at it through properties,
 * feeds in a request addressed to gw1 and checks the echoed response. The HTTP test reads the
 * platform topic of PlatformServer. STOMP subscribes a client of the embedded broker. MQTTS runs
 * mosquitto as a child process and reads replies through the harness.
 */
package com.ralmevio.eobject.backend.core.launch;

import static com.ralmevio.eobject.backend.core.AgentHarness.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.hi3project.vineyard.comm.stomp.gozirraws.Server;
import com.hi3project.vineyard.comm.stomp.gozirraws.Stomp;
import com.ralmevio.eobject.backend.core.AgentHarness;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;
import com.ralmevio.eobject.device.api.MessageType;

import platform.PlatformServer;

/**
 * Requests and responses over HTTP (polling the platform stand-in), STOMP (gozirra-ws broker)
 * and MQTTS (mosquitto with a TLS listener and certificates made here): a request in, its
 * response out.
 */
public class AgentProtocolsTest {

	/**
	 * Echo request to the gateway itself; assertEcho expects its id r-proto and text hello back.
	 */
	private static final DeviceMessage REQUEST = message("gw1", "echo", MessageType.REQUEST, "r-proto", "text", "hello");

	private static void assertEcho(String json) {
		DeviceMessage response = MessageHelper.fromJson(json);
		assertEquals(MessageType.RESPONSE, response.getType());
		assertEquals("r-proto", response.getRequestId());
		assertEquals("hello", response.getValues().get("text"));
	}

	@Test
	public void http() throws Exception {
		// The server is created on port 0 and the agent is given platform.getPort(), polling every
		// 200 ms.
		try (PlatformServer platform = new PlatformServer(0);
				AgentHarness agent = new AgentHarness(AgentHarness.GATEWAY_WITH_TEST_SERVICE, "communication.protocole=HTTP",
						"http.rest.port=" + platform.getPort(), "http.rest.path=jms-rest-bridge",
						"http.rest.receiver.pollingPeriod=200").start()) {
			// A request for an unknown device goes first, so the platform topic should end up with
			// two messages: its error and the echo.
			platform.publish("gw1", "{\"deviceId\":\"nobody\",\"requestId\":\"r-other\",\"type\":\"REQUEST\"}");
			platform.publish("gw1", MessageHelper.toJson(REQUEST));
			// Waits up to 10 s, 100 checks 100 ms apart.
			for (int i = 0; i < 100 && platform.topic("platform").size() < 2; i++) {
				Thread.sleep(100);
			}
			assertEcho(platform.topic("platform").stream().filter(m -> m.contains("r-proto")).findFirst().get());
			// The agent's GET on its own topic must carry the clientId header gw1.
			assertEquals("gw1", platform.requests("GET", "/jms-rest-bridge/topic/gw1").get(0).headers.get("clientId").get(0));
			// Accented text checks that the message survives both ways without losing its
			// non-ASCII characters.
			platform.publish("gw1", MessageHelper.toJson(message("gw1", "echo", MessageType.REQUEST, "r-utf", "text", "d\u00e9j\u00e0")));
			for (int i = 0; i < 100 && platform.topic("platform").size() < 3; i++) {
				Thread.sleep(100);
			}
			assertTrue(platform.topic("platform").stream().anyMatch(m -> m.contains("r-utf") && m.contains("d\u00e9j\u00e0")));
		}
	}

	@Test
	public void stomp() throws Exception {
		int port = AgentHarness.freePort();
		Server broker = new Server(port);
		try (AgentHarness agent = new AgentHarness(AgentHarness.GATEWAY_WITH_TEST_SERVICE, "communication.protocole=STOMP",
				"stomp.port=" + port).start()) {
			BlockingQueue<String> received = new LinkedBlockingQueue<String>();
			Stomp platform = broker.getClient();
			platform.subscribe("/topic/platform", (headers, body) -> received.add(body));
			// lets the broker take both subscriptions before the request
			Thread.sleep(1000);
			platform.send("/topic/gw1", MessageHelper.toJson(REQUEST));
			// Waits up to 15 s for the body published on /topic/platform.
			assertEcho(received.poll(15, TimeUnit.SECONDS));
		} finally {
			broker.stop();
		}
	}

	@Test
	public void mqtts() throws Exception {
		File dir = Files.createTempDirectory("tls").toFile();
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		run(dir, "openssl req -x509 -newkey rsa:2048 -nodes -keyout ca.key -out ca.crt -days 2 -subj /CN=test-ca"
				+ " && openssl req -newkey rsa:2048 -nodes -keyout server.key -out server.csr -subj /CN=127.0.0.1"
				+ " && printf 'subjectAltName=IP:127.0.0.1' > san.ext"
				+ " && openssl x509 -req -in server.csr -CA ca.crt -CAkey ca.key -CAcreateserial -out server.crt -days 2 -extfile san.ext"
				+ " && openssl req -newkey rsa:2048 -nodes -keyout client.key -out client.csr -subj /CN=gw1"
				+ " && openssl x509 -req -in client.csr -CA ca.crt -CAkey ca.key -CAcreateserial -out client.crt -days 2"
				+ " && openssl pkcs12 -export -in client.crt -inkey client.key -out keystore.p12 -passout pass:secret"
				+ " && " + keytool + " -importcert -noprompt -alias ca -file ca.crt -keystore truststore.p12 -storetype PKCS12 -storepass secret");
		int plain = AgentHarness.freePort();
		int tls = AgentHarness.freePort();
		// One plain listener and one TLS listener that demands a client certificate signed by the
		// CA, both on 127.0.0.1.
		String conf = "user root\nlistener " + plain + " 127.0.0.1\nallow_anonymous true\nlistener " + tls + " 127.0.0.1\n"
				+ "cafile " + dir + "/ca.crt\ncertfile " + dir + "/server.crt\nkeyfile " + dir + "/server.key\nrequire_certificate true\n";
		Files.write(new File(dir, "mosquitto.conf").toPath(), conf.getBytes(StandardCharsets.UTF_8));
		Process broker = new ProcessBuilder("mosquitto", "-c", dir + "/mosquitto.conf").redirectErrorStream(true)
				.redirectOutput(new File(dir, "mosquitto.log")).start();
		// Gives mosquitto time to open its listeners before the agent connects.
		Thread.sleep(500);
		Base64.Encoder b64 = Base64.getEncoder();
		// The agent uses the TLS port, while mqtt.port also sets the harness's plain connection
		// for the platform side; store paths and passwords are given Base64-encoded.
		try (AgentHarness agent = new AgentHarness(AgentHarness.GATEWAY_WITH_TEST_SERVICE, "communication.protocole=MQTTS",
				"mqtts.port=" + tls, "mqtt.port=" + plain,
				"truststore.path=" + b64.encodeToString((dir + "/truststore.p12").getBytes()),
				"truststore.password=" + b64.encodeToString("secret".getBytes()),
				"keystore.path=" + b64.encodeToString((dir + "/keystore.p12").getBytes()),
				"keystore.password=" + b64.encodeToString("secret".getBytes())).start()) {
			agent.send(REQUEST);
			assertEcho(MessageHelper.toJson(agent.next("r-proto", MessageType.RESPONSE)));
		} finally {
			broker.destroy();
		}
	}

	private static void run(File dir, String script) throws Exception {
		Process p = new ProcessBuilder("bash", "-c", script).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "certs.log")).start();
		// Any failing step leaves a non-zero exit code and fails the test; output is in certs.log.
		assertEquals(0, p.waitFor());
	}
}
