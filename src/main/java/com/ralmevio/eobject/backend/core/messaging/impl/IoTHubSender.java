/*
 * Sends outgoing device messages as JSON through the singleton IoT Hub connector. sendMessage is
 * synchronized, so calls on one instance run one at a time. The message goes to the network
 * manager's failure handler instead of being sent in three cases: network access is not allowed,
 * the connector has no client, or sending throws.
 */
package com.ralmevio.eobject.backend.core.messaging.impl;

import com.ralmevio.eobject.backend.core.managers.NetworkManager;
import com.ralmevio.eobject.backend.core.messaging.MessageSender;
import com.ralmevio.eobject.backend.core.messaging.impl.connector.iothub.IoTHubConnector;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;

/**
 * Implementation of the outcoming messages over IoT Hub.
 * 
 *
 */
public final class IoTHubSender implements MessageSender {

    @Override
    public void init() {
	System.out.println("sender starting...");
    }

    @Override
    public synchronized void sendMessage(final DeviceMessage deviceMessage) {
	if (NetworkManager.getInstance().isAllowedToAccessNetwork()) {
	    if (IoTHubConnector.getInstance().getClient() == null) {
		NetworkManager.getInstance().failToSendMessage(deviceMessage);
	    } else {
		String msg = MessageHelper.toJson(deviceMessage);
		// Throwable is caught, so any error from the connector, checked or unchecked, ends in
		// failToSendMessage rather than reaching the caller.
		try {
		    IoTHubConnector.getInstance().send(msg);
		    System.out.println("message sent: " + MessageHelper.toJson(deviceMessage));
		} catch (Throwable e) {
		    System.out.println("can not publish message: " + msg.toString());
		    NetworkManager.getInstance().failToSendMessage(deviceMessage);
		}
	    }
	} else {
	    NetworkManager.getInstance().failToSendMessage(deviceMessage);
	}
    }

}
