package com.ralmevio.eobject.backend.core.messaging.impl.connector.mqtt;

/**
 * This interface allow the mqttConnector to be fully independent, and to
 * dispatch any received message to the good object.
 *
 */
public interface MqttListener {

	/**
	 * The MQTT connector treat for it every messages send to the agent by the broker.
	 * Any others MQTT treatment must catch the message here.
	 * @param msg the payload of the message
	 */
	void onMqttMessageReceived(String msg);
}
