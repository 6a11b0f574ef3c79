/*
 * Starts an agent from a PREPROVISIONED gateway.xml, with server.eobject.url pointed at a platform
 * stub. The tests then check the stub's recorded requests and the gateway.xml that the agent
 * rewrites in its conf directory. Each AgentHarness start reads that same conf again, so the
 * status written by one run decides what the next run does.
 */
package com.ralmevio.eobject.backend.core.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.ralmevio.eobject.backend.core.AgentHarness;

import platform.PlatformServer;

/**
 * On its first run a PREPROVISIONED gateway provisions itself on the platform and becomes
 * ACTIVE; the next run does not post again, unless the first post failed.
 */
public class AgentProvisioningTest {

	@Test
	public void firstRunProvisionsTheGatewayOnce() throws Exception {
		// The agent learns the stub's address only through getUrl, which is passed in as the
		// server.eobject.url property.
		try (PlatformServer platform = new PlatformServer(0);
				AgentHarness agent = new AgentHarness("<gateway><id>gw1</id><status>PREPROVISIONED</status></gateway>",
						"server.eobject.url=" + platform.getUrl()).start()) {
			assertEquals(1, platform.requests("POST", "/api/provisioning/basic/provision").size());
			assertTrue(platform.requests("POST", "/api/provisioning/basic/provision").get(0).body.contains("<id>gw1</id>"));
			// The provisioning post is recorded with user gw1, the gateway's own id from the XML.
			assertEquals("gw1", platform.requests("POST", "/api/provisioning/basic/provision").get(0).user);
			// The status is rewritten to ACTIVE on disk, and this file is what the restart below
			// reads.
			assertTrue(new String(Files.readAllBytes(new File(agent.conf, "gateway.xml").toPath())).contains("<status>ACTIVE</status>"));

			// The restart reuses the same conf directory, so the count that stays at 1 shows that
			// the ACTIVE status keeps a second start from posting.
			agent.stop();
			agent.start();
			assertEquals(1, platform.requests("POST", "/api/provisioning/basic/provision").size());
		}
	}

	@Test
	public void provisioningThatFailedIsTriedAgainOnTheNextStart() throws Exception {
		// A free port with nothing listening on it yet, so the first provisioning post cannot
		// reach a platform.
		int port = AgentHarness.freePort();
		try (AgentHarness agent = new AgentHarness("<gateway><id>gw1</id><status>PREPROVISIONED</status></gateway>",
				"server.eobject.url=http://127.0.0.1:" + port).start()) {
			agent.stop();
			// After the failed post the file still says PREPROVISIONED, and that is what makes the
			// next start try again.
			assertTrue(new String(Files.readAllBytes(new File(agent.conf, "gateway.xml").toPath())).contains("<status>PREPROVISIONED</status>"));
			// The stub only opens now, on the very port the agent was already configured with.
			try (PlatformServer platform = new PlatformServer(port)) {
				// the log already tells of a start, so the provisioning is waited for
				agent.start();
				File gateway = new File(agent.conf, "gateway.xml");
				// Polls up to 100 times, 100 ms apart (about 10 seconds), for ACTIVE to appear; on
				// timeout the loop ends quietly and the count assertion below decides.
				for (int i = 0; i < 100 && !new String(Files.readAllBytes(gateway.toPath())).contains("<status>ACTIVE</status>"); i++) {
					Thread.sleep(100);
				}
				// Exactly one post arrives, because the first attempt never reached this stub.
				assertEquals(1, platform.requests("POST", "/api/provisioning/basic/provision").size());
			}
		}
	}
}
