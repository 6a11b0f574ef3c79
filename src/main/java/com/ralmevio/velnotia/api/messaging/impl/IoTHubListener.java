/*
 * Receives the body of each IoT Hub message, already decoded to text.
 */
package com.ralmevio.velnotia.api.messaging.impl;

public interface IoTHubListener {

	void onIoTHubMessageReceived(String message);

}
