package com.ralmevio.eobject.backend.core.messaging.impl.connector.mqtts;

/**
 * This interface allow the mqttsConnector to be fully independent, and to
 * dispatch any received message to the good object.
 *
 */
public interface MqttsListener {

	/**
	 * The MQTTs connector treat for it every messages send to the agent by the broker.
	 * Any others MQTTs treatment must catch the message here.
	 * @param msg the payload of the message
	 */
	void onMqttsMessageReceived(String msg);
}
