package com.ralmevio.eobject.backend.core.messaging.impl.connector;

/**
 * This connector interface allows the Listener to subscribe to topics of one 
 * static type of connector (MqttConnector) at a time
 */
public interface Subscriber {

	/**
	 * Start the subscription in the case of connection lost and re-connect
	 */
	public void subscribe();
}
