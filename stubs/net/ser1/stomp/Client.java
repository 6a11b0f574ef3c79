package net.ser1.stomp;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.login.LoginException;

/**
 * Stand-in for Gozirra's STOMP client (net.ser1.stomp, not served): the members the agent calls,
 * handed on to the served fork com.hi3project.vineyard.comm:gozirra-ws, which has the same API in
 * another package.
 */
public class Client {

	private final com.hi3project.vineyard.comm.stomp.gozirraws.Client client;

	/**
	 * Connects to the STOMP broker.
	 */
	public Client(String server, int port, String login, String password) throws IOException, LoginException {
		client = new com.hi3project.vineyard.comm.stomp.gozirraws.Client(server, port, login, password);
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public void disconnect() {
		client.disconnect();
	}

	public void subscribe(String destination, Listener listener) {
		client.subscribe(destination, listener::message);
	}

	public void addErrorListener(Listener listener) {
		client.addErrorListener(listener::message);
	}

	public void begin() {
		client.begin();
	}

	public void commit() {
		client.commit();
	}

	public void send(String destination, String message, Map headers) {
		client.send(destination, message, headers);
	}
}
