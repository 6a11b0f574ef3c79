/*
 * Sends outgoing device messages over STOMP through the singleton STOMP connector's client, to
 * /topic/ followed by the sender.destinationName configuration value. Each message is sent as a
 * JSON body with content-type and deviceId headers, inside a begin/commit transaction. sendMessage
 * is not synchronized, unlike the MQTT senders. When network access is not allowed, the client is
 * null or disconnected, or any step of the send throws, the message goes to the network manager's
 * failure handler.
 */
package com.ralmevio.eobject.backend.core.messaging.impl;

import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;
import com.ralmevio.eobject.backend.core.managers.NetworkManager;
import com.ralmevio.eobject.backend.core.messaging.MessageSender;
import com.ralmevio.eobject.backend.core.messaging.impl.connector.stomp.StompConnector;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the outcoming messages over Stomp.
 * 
 *
 */
public final class StompSender implements MessageSender {

    /**
     * Logger for traces.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(StompSender.class);

    /**
     * Default sender constructor.
     */
    public StompSender() {
	super();
    }

    @Override
    public void init() {
	String destinationType = "topic";
	String destinationName = ConfigurationManager.getInstance().getString("sender.destinationName");

	LOGGER.info("sender started with configuration : destinationType={}, destinationName={}", new Object[] { destinationType, destinationName });
    }

    @Override
    public void sendMessage(final DeviceMessage deviceMessage) {
	if (NetworkManager.getInstance().isAllowedToAccessNetwork()) {
	    if (StompConnector.getInstance().getClient() == null || !StompConnector.getInstance().getClient().isConnected()) {
		NetworkManager.getInstance().failToSendMessage(deviceMessage);
	    } else {
		// The header map is built fresh for each message, so headers never carry over between
		// sends.
		Map<String, String> header = new HashMap<String, String>();
		header.put("content-type", "application/json");
		header.put("deviceId", deviceMessage.getDeviceId());

		String msg = MessageHelper.toJson(deviceMessage);
		String destinationType = "topic";
		String destinationName = ConfigurationManager.getInstance().getString("sender.destinationName");

		try {
		    // begin, send and commit run in this order. If begin or send throws, commit is skipped
		    // and the catch passes the message to failToSendMessage.
		    StompConnector.getInstance().getClient().begin();
		    // With sender.destinationName set to events, the destination is /topic/events.
		    StompConnector.getInstance().getClient().send("/" + destinationType + "/" + destinationName, msg, header);
		    StompConnector.getInstance().getClient().commit();
		    LOGGER.info("message sent {} with header = {}", new Object[] { msg, header });
		} catch (Throwable e) {
		    LOGGER.warn("following exception was thrown", e);
		    NetworkManager.getInstance().failToSendMessage(deviceMessage);
		}
	    }
	} else {
	    NetworkManager.getInstance().failToSendMessage(deviceMessage);
	}
    }

}
