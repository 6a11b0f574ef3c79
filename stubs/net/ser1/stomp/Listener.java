package net.ser1.stomp;

import java.util.Map;

/**
 * Stand-in for Gozirra's STOMP listener (net.ser1.stomp, not served): receives a message or an
 * error with its headers. {@link Client} hands it on to the served fork gozirra-ws.
 */
public interface Listener {

	void message(Map headers, String body);
}
