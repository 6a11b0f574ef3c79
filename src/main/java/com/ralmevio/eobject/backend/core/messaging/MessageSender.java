/*
 * Outbound channel that is initialised, then sends device messages.
 */
package com.ralmevio.eobject.backend.core.messaging;

import com.ralmevio.eobject.device.api.DeviceMessage;

public interface MessageSender {

	void init();
	
	void sendMessage(DeviceMessage subscriptionMessage);
}
