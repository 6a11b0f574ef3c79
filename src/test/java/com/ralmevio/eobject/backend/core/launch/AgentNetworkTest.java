package com.ralmevio.eobject.backend.core.launch;

import static com.ralmevio.eobject.backend.core.AgentHarness.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import org.junit.Test;

import com.ralmevio.eobject.backend.core.AgentHarness;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageType;

/**
 * While the broker is down, messages are queued per level and the persistent ones kept in
 * messages.json; once it is back they are resent, oldest first.
 */
public class AgentNetworkTest {

	private static Process broker(int port) throws Exception {
		// Needs mosquitto on the PATH; 500 ms lets it start listening.
		Process p = new ProcessBuilder("mosquitto", "-p", String.valueOf(port)).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		Thread.sleep(500);
		return p;
	}

	@Test
	public void queuedMessagesAreKeptAndResentOldestFirst() throws Exception {
		int port = AgentHarness.freePort();
		Process broker = broker(port);
		try (AgentHarness agent = new AgentHarness(AgentHarness.GATEWAY_WITH_TEST_SERVICE, "mqtt.port=" + port,
				"network.maxNbOfFailures=2", "network.timeToWaitAfterFailures=1000",
				"communication.config=[{\"level\":\"FATAL\",\"persistent\":true,\"numberKept\":100},{\"level\":\"INFO\",\"persistent\":false,\"numberKept\":2}]")
				.start()) {
			agent.send(message("gw1", "tick", MessageType.SUBSCRIPTION, "fatal", "period", "200", "level", "FATAL"));
			// INFO events stop after 3 s, before the broker is back: those of the outage are the queued ones
			DeviceMessage info = message("gw1", "tick", MessageType.SUBSCRIPTION, "info", "period", "200");
			info.setValidityTime(3);
			agent.send(info);
			// First events show both subscriptions run before the outage.
			agent.next("fatal", MessageType.EVENT);
			agent.next("info", MessageType.EVENT);

			broker.destroy();
			broker.waitFor();
			long down = System.currentTimeMillis();
			// 3 s outage at one event per 200 ms. Only persistent FATAL events may reach
			// messages.json.
			Thread.sleep(3000);
			String kept = new String(Files.readAllBytes(new File(agent.work, "messages.json").toPath()));
			assertTrue(kept.contains("\"fatal\""));
			assertFalse(kept.contains("\"info\""));

			long up = System.currentTimeMillis();
			broker = broker(port);
			agent.received.clear();
			// The new broker process has no session, so the platform's client reconnects and
			// subscribes again.
			agent.listen();
			Thread.sleep(8000);
			// QoS 1 and overlapping resend rounds may repeat a message: its first arrival counts
			List<Long> resent = new ArrayList<Long>();
			Set<Long> infos = new HashSet<Long>();
			for (DeviceMessage m : agent.received) {
				long date = m.getDate().getTime();
				// Only events dated inside the outage count. The window opens 300 ms after the
				// stop, more than one period.
				if (date > down + 300 && date < up) {
					if (!"fatal".equals(m.getRequestId())) {
						infos.add(date);
					} else if (!resent.contains(date)) {
						resent.add(date);
					}
				}
			}
			// The 3 s outage gives about 15 FATAL events; more than 5 distinct dates must come
			// back, in date order.
			assertTrue(resent.size() > 5);
			for (int i = 1; i < resent.size(); i++) {
				assertTrue(resent.get(i - 1) <= resent.get(i));
			}
			// Exactly the 2 INFO events the queue keeps, as numberKept is 2.
			assertEquals(2, infos.size());
		} finally {
			broker.destroy();
		}
	}
}
