/*
 * Builds a throwaway agent installation for tests and drives it from outside. The constructor
 * prepares a temporary conf/ and work/ and appends extra properties. start subscribes the platform
 * client, launches the agent JVM and waits for its log to report it is up. send publishes requests
 * and next picks replies out of the queue the subscription fills. close stops the process and
 * disconnects, so instances fit try-with-resources.
 */
package com.ralmevio.eobject.backend.core;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import com.ralmevio.eobject.backend.core.launch.LaunchAgent;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;
import com.ralmevio.eobject.device.api.MessageType;

/**
 * Runs the agent as the program is run (LaunchAgent in its own JVM) on a copy of conf/, and plays
 * the platform's side on the MQTT broker of this machine.
 */
public class AgentHarness implements AutoCloseable {

	/**
	 * Gateway gw1 with one service named test, plus end device ed1 with services test and sensor,
	 * all implemented by TestService.
	 */
	public static final String GATEWAY_WITH_TEST_SERVICE = "<gateway><id>gw1</id><status>ACTIVE</status>"
			+ "<services><id>s1</id><name>test</name><implementation>" + TestService.class.getName()
			+ "</implementation></services><devices><id>ed1</id><services><id>s2</id><name>test</name>"
			+ "<implementation>" + TestService.class.getName() + "</implementation></services><services><id>s3</id><name>sensor</name>"
			+ "<implementation>" + TestService.class.getName() + "</implementation></services></devices></gateway>";

	public final File conf;

	public final File work;

	private final File log;

	private Process process;

	private MqttClient platform;

	private String brokerUrl = "tcp://127.0.0.1:1883";

	/**
	 * Environment added to the agent's.
	 */
	public final Map<String, String> env = new HashMap<String, String>();

	/**
	 * Messages the agent published on the platform topic, parsed from JSON in arrival order; next
	 * takes from here.
	 */
	public final BlockingQueue<DeviceMessage> received = new LinkedBlockingQueue<DeviceMessage>();

	/**
	 * @param gatewayXml gateway.xml to use, or null for the shipped one
	 * @param properties lines added to agent-cfg.properties
	 */
	public AgentHarness(String gatewayXml, String... properties) throws IOException {
		File dir = Files.createTempDirectory("agent").toFile();
		conf = new File(dir, "conf");
		work = new File(dir, "work");
		log = new File(dir, "agent.log");
		conf.mkdirs();
		// Copies each entry of the working directory's conf/ one level deep; the shipped
		// gateway.xml is overwritten just below when a replacement is given.
		for (File f : new File("conf").listFiles()) {
			Files.copy(f.toPath(), new File(conf, f.getName()).toPath());
		}
		if (gatewayXml != null) {
			Files.write(new File(conf, "gateway.xml").toPath(), gatewayXml.getBytes(StandardCharsets.UTF_8));
		}
		for (String p : properties) {
			if (p.startsWith("mqtt.port=")) {
				brokerUrl = "tcp://127.0.0.1:" + p.substring(10);
			}
		}
		// Appends after a leading newline so the first extra property can't join the file's last
		// line.
		Files.write(new File(conf, "agent-cfg.properties").toPath(),
				("\n" + String.join("\n", properties) + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	/**
	 * Listens on the platform's topic, starts the agent and waits until it is initialized.
	 */
	public AgentHarness start() throws Exception {
		// Subscribes before the agent starts, so nothing it publishes while starting up is missed.
		listen();
		// Uses the same java executable and class path as the tests, with conf and work paths
		// ending in a slash; output and errors go to agent.log.
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), LaunchAgent.class.getName(), conf.getPath() + "/", work.getPath() + "/")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log));
		builder.environment().putAll(env);
		process = builder.start();
		long end = System.currentTimeMillis() + 30000;
		// Checks the log every 100 ms for up to 30 s, and fails at once with the whole log if the
		// process exits first.
		while (!logText().contains("agent initialized")) {
			if (System.currentTimeMillis() > end || !process.isAlive()) {
				throw new IllegalStateException("agent not started:\n" + logText());
			}
			Thread.sleep(100);
		}
		return this;
	}

	/**
	 * (Re)connects the platform's side to the broker and listens on the platform's topic.
	 */
	public void listen() throws MqttException {
		if (platform == null || !platform.isConnected()) {
			platform = new MqttClient(brokerUrl, "platform-" + UUID.randomUUID(), new MemoryPersistence());
			platform.connect();
			platform.subscribe("platform", 1, (topic, msg) -> received.add(MessageHelper.fromJson(new String(msg.getPayload(), StandardCharsets.UTF_8))));
		}
	}

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public static void waitForPort(int port) throws InterruptedException {
		// Tries for about 10 s, 100 attempts 100 ms apart, and returns quietly whether or not the
		// port opened.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
	}

	public String logText() throws IOException {
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}

	public static DeviceMessage message(String deviceId, String action, MessageType type, String requestId, String... values) {
		DeviceMessage msg = new DeviceMessage();
		msg.setDeviceId(deviceId);
		msg.setServiceName("test");
		msg.setActionName(action);
		msg.setType(type);
		msg.setRequestId(requestId);
		// Values come as key, value pairs, e.g. "text", "hello"; an odd count runs past the array.
		for (int i = 0; i < values.length; i += 2) {
			msg.getValues().put(values[i], values[i + 1]);
		}
		return msg;
	}

	/**
	 * Sends a message to the gateway as the platform does.
	 */
	public void send(DeviceMessage msg) throws MqttException {
		// Needs start or listen first, which creates the client; published with QoS 1 and not
		// retained.
		platform.publish("gw1", MessageHelper.toJson(msg).getBytes(StandardCharsets.UTF_8), 1, false);
	}

	/**
	 * @return the next message sent by the agent that matches, failing after 15 s
	 */
	public DeviceMessage next(Predicate<DeviceMessage> matching) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		List<DeviceMessage> others = new ArrayList<DeviceMessage>();
		DeviceMessage msg;
		// Messages that don't match are set aside and added back afterwards, behind any that
		// arrived meanwhile, so a later call can still find them. The 15 s is shared by all polls.
		do {
			msg = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
		} while (msg != null && !matching.test(msg) && others.add(msg));
		received.addAll(others);
		assertNotNull("no matching message from the agent", msg);
		return msg;
	}

	public DeviceMessage next(String requestId, MessageType type) throws InterruptedException {
		return next(m -> requestId.equals(m.getRequestId()) && m.getType() == type);
	}

	@Override
	public void close() throws Exception {
		if (process != null) {
			stop();
		}
		if (platform != null && platform.isConnected()) {
			platform.disconnect();
		}
	}
}
