package com.ralmevio.eobject.backend.core.messaging.impl.connector.iothub;

/**
 * This interface allow the iotHubConnector to be fully independent, and to
 * dispatch any received message to the good object.
 *
 */
public interface IoTHubListener {

	/**
	 * The IoT Hub connector treat for it every messages send to the agent.
	 * Any others IoT Hub treatment must catch the message here.
	 * @param msg the payload of the message
	 */
	void onIoTHubMessageReceived(String msg);
}
