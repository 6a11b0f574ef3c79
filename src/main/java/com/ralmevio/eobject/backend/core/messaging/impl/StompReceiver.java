/*
 * Receives incoming device messages over STOMP from the destination made of /topic/ followed by
 * the gateway id. init only logs that destination and registers this object as the subscriber of
 * the singleton STOMP connector. When subscribe finds a connected client, it subscribes this
 * object as the listener for that destination and adds an error listener that logs broker errors.
 * Each message body is parsed from JSON and passed to the MessageListener set through
 * setMessageListener.
 */
package com.ralmevio.eobject.backend.core.messaging.impl;

import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.messaging.MessageListener;
import com.ralmevio.eobject.backend.core.messaging.MessageReceiver;
import com.ralmevio.eobject.backend.core.messaging.impl.connector.Subscriber;
import com.ralmevio.eobject.backend.core.messaging.impl.connector.stomp.StompConnector;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;

import java.util.Map;

import net.ser1.stomp.Listener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of receiver for incoming messages over Stomp.
 * 
 *
 */
public final class StompReceiver implements MessageReceiver, Listener, Subscriber {

    /**
     * Logger for traces.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(StompReceiver.class);

    /**
     * messageListener pointer.
     */
    private MessageListener messageListener;

    /**
     * Default receiver constructor.
     */
    public StompReceiver() {
	super();
    }

    @Override
    public void init() {
	String destinationType = "topic";
	String destinationName = GatewayManager.getInstance().getGateway().getId();

	LOGGER.info("configuration of receiver : destinationType={}, destinationName={}",
		new Object[] { destinationType, destinationName });
	StompConnector.getInstance().setSubscriber(this);
    }

    @Override
    public void setMessageListener(final MessageListener m) {
	messageListener = m;
    }

    @Override
    public void message(final Map h, final String message) {
	LOGGER.info("received message : message={}, header={}", new Object[] { message, h });
	try {
	    DeviceMessage deviceMessage = MessageHelper.fromJson(message);
	    if (messageListener != null) {
		messageListener.onReceivedMessage(deviceMessage);
		LOGGER.info("message consumed : {}", deviceMessage);
	    } else {
		LOGGER.debug("no messageListener to consume message");
	    }
	} catch (Throwable e) {
	    LOGGER.debug("exception was thrown when unmarshal message {} : {}", new Object[] { message, e });
	}
    }

    @Override
    public void subscribe() {
	String destinationType = "topic";
	String destinationName = GatewayManager.getInstance().getGateway().getId();

	// Nothing is subscribed when the client is null or not connected.
	if (StompConnector.getInstance().getClient() != null && StompConnector.getInstance().getClient().isConnected()) {
	    // For a gateway id of gw1, the destination is /topic/gw1, with this object as the message
	    // listener.
	    StompConnector.getInstance().getClient().subscribe("/" + destinationType + "/" + destinationName, this);
	    LOGGER.info("listener started");

	    // A new anonymous error listener is added on each call that passes the connection check.
	    // It only logs the error header and text at debug level.
	    StompConnector.getInstance().getClient().addErrorListener(new Listener() {
		@Override
		public void message(final Map h, final String errorMsg) {
		    LOGGER.debug("received error from broker : header={}, errorMsg={}", new Object[] { h, errorMsg });
		}
	    });
	}
    }

}
