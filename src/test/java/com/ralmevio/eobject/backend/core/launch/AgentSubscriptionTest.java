/*
 * Drives a single periodic subscription through its whole life on one harness: subscribe, renew,
 * restart and unsubscribe. Each step is checked through the messages the harness collects in
 * received and through subscriptions.json in the work directory.
 */
package com.ralmevio.eobject.backend.core.launch;

import static com.ralmevio.eobject.backend.core.AgentHarness.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.ralmevio.eobject.backend.core.AgentHarness;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageType;

/**
 * A periodic subscription sends events, is renewed, kept in subscriptions.json across a
 * restart, and stopped.
 */
public class AgentSubscriptionTest {

	@Test
	public void periodicSubscriptionLivesUntilUnsubscribed() throws Exception {
		try (AgentHarness agent = new AgentHarness(AgentHarness.GATEWAY_WITH_TEST_SERVICE).start()) {
			// A 200 ms period; waiting for two events shows that it repeats.
			agent.send(message("gw1", "tick", MessageType.SUBSCRIPTION, "sub1", "period", "200", "text", "first"));
			agent.next("sub1", MessageType.RESPONSE);
			agent.next("sub1", MessageType.EVENT);
			agent.next("sub1", MessageType.EVENT);

			agent.send(message("gw1", "tick", MessageType.RENEWAL, "sub1", "period", "200", "text", "renewed"));
			agent.next("sub1", MessageType.RESPONSE);
			// Events with the old "first" text may still come in between, so this waits for one
			// carrying "renewed".
			agent.next(m -> m.getType() == MessageType.EVENT && "renewed".equals(m.getValues().get("text")));
			File saved = new File(agent.work, "subscriptions.json");
			// The renewal is persisted, which is what lets the restart below restore the new text.
			assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("renewed"));

			agent.stop();
			// Cleared before the restart so that the event found next can only come from the
			// subscription restored from the file.
			agent.received.clear();
			agent.start();
			DeviceMessage event = agent.next("sub1", MessageType.EVENT);
			assertEquals("renewed", event.getValues().get("text"));

			agent.send(message("gw1", "tick", MessageType.UNSUBSCRIPTION, "sub1"));
			agent.next("sub1", MessageType.RESPONSE);
			// The 500 ms lets events already in flight land before clearing; the following second
			// (five periods) must then bring none for sub1.
			Thread.sleep(500);
			agent.received.clear();
			Thread.sleep(1000);
			assertFalse(agent.received.stream().anyMatch(m -> "sub1".equals(m.getRequestId())));
			// Unsubscribing also removes the entry from the saved file.
			assertFalse(new String(Files.readAllBytes(saved.toPath())).contains("sub1"));
		}
	}
}
