package com.ralmevio.eobject.backend.core.messaging;

import com.ralmevio.eobject.device.api.DeviceMessage;

/**
 * Callback that a MessageReceiver calls with each parsed incoming message.
 */
public interface MessageListener {

	/**
	 * On message received
	 * 
	 * @param deviceMessage the received message
	 */
	void onReceivedMessage(DeviceMessage deviceMessage);
	
}
