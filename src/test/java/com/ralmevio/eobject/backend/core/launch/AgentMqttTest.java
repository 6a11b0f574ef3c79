/*
 * Starts one agent for the whole class with the test gateway and closes it after all tests. Since
 * the tests share it, every request carries its own request id and each test waits for the
 * response with that id.
 */
package com.ralmevio.eobject.backend.core.launch;

import static com.ralmevio.eobject.backend.core.AgentHarness.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralmevio.eobject.backend.core.AgentHarness;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageLevel;
import com.ralmevio.eobject.device.api.MessageType;

/**
 * The agent started from conf/ routes messages over MQTT.
 */
public class AgentMqttTest {

	private static AgentHarness agent;

	@BeforeClass
	public static void startAgent() throws Exception {
		agent = new AgentHarness(AgentHarness.GATEWAY_WITH_TEST_SERVICE).start();
	}

	@AfterClass
	public static void stopAgent() throws Exception {
		agent.close();
	}

	@Test
	public void tooFewArgumentsGivesTheAgentsError() {
		try {
			// A single argument must be refused with a message naming the 2 parameters required.
			new LaunchAgent().extractArgs(new String[] { "conf/" });
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("2 parameters"));
		}
	}

	@Test
	public void requestToTheGatewayIsAnsweredByItsService() throws Exception {
		agent.send(message("gw1", "echo", MessageType.REQUEST, "r-echo", "text", "hello"));
		DeviceMessage response = agent.next("r-echo", MessageType.RESPONSE);
		assertEquals("hello", response.getValues().get("text"));
		assertEquals("gw1", response.getValues().get("device"));
	}

	@Test
	public void messageForAnEndDeviceReachesItsService() throws Exception {
		agent.send(message("ed1", "echo", MessageType.REQUEST, "r-ed1", "text", "to ed1"));
		assertEquals("ed1", agent.next("r-ed1", MessageType.RESPONSE).getValues().get("device"));
	}

	@Test
	public void unknownDeviceActionOrArgumentsGetErrors() throws Exception {
		// All four go out before any reply is read; next sets aside replies for other ids, so
		// their arrival order doesn't matter.
		agent.send(message("nobody", "echo", MessageType.REQUEST, "r-dev", "text", "x"));
		agent.send(message("gw1", "nothing", MessageType.REQUEST, "r-act"));
		agent.send(message("gw1", "echo", MessageType.REQUEST, "r-arg"));
		agent.send(message("gw1", "tick", MessageType.REQUEST, "r-sub"));
		// Unknown device and unknown action give 404, and echo without text fails its argument
		// check with 400. tick, a periodic action, sent as a plain request gives 403.
		assertError(agent.next("r-dev", MessageType.RESPONSE), "404");
		assertError(agent.next("r-act", MessageType.RESPONSE), "404");
		assertError(agent.next("r-arg", MessageType.RESPONSE), "400");
		assertError(agent.next("r-sub", MessageType.RESPONSE), "403");
	}

	/**
	 * Errors come back as FATAL responses carrying the code under error_code.
	 */
	private static void assertError(DeviceMessage response, String code) {
		assertEquals(MessageLevel.FATAL, response.getLevel());
		assertEquals(code, response.getValues().get("error_code"));
	}
}
