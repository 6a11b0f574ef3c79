/*
 * Hook run when an IoT Hub client exists or has just been opened.
 */
package com.ralmevio.velnotia.api.messaging.impl;

public interface Subscriber {

	void subscribe();

}
