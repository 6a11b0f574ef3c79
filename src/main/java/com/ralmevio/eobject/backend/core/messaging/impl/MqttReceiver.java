/*
 * Receives incoming device messages over MQTT on a topic equal to the gateway's id. init registers
 * this object with the singleton MQTT connector as both its MQTT listener and its subscriber.
 * Arriving payloads come in through onMqttMessageReceived, which parses the JSON into a
 * DeviceMessage. The result is passed to the MessageListener given through setMessageListener,
 * which should be set before messages arrive.
 */
package com.ralmevio.eobject.backend.core.messaging.impl;

import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.messaging.MessageListener;
import com.ralmevio.eobject.backend.core.messaging.MessageReceiver;
import com.ralmevio.eobject.backend.core.messaging.impl.connector.Subscriber;
import com.ralmevio.eobject.backend.core.messaging.impl.connector.mqtt.MqttConnector;
import com.ralmevio.eobject.backend.core.messaging.impl.connector.mqtt.MqttListener;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of receiver for incoming messages over MQTT.
 * 
 *
 */
public final class MqttReceiver implements MessageReceiver, MqttListener, Subscriber {

    /**
     * Logger instance.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(MqttReceiver.class);

    /**
     * messageListener pointer.
     */
    private MessageListener messageListener;

    /**
     * MqttReceiver constructor.
     */
    public MqttReceiver() {
	super();
    }

    @Override
    public void init() {
	String mqttTopic = GatewayManager.getInstance().getGateway().getId();
	LOGGER.info("receiver config : mqttTopic={}", mqttTopic);
	MqttConnector.getInstance().setMqttListener(this);
	MqttConnector.getInstance().setSubscriber(this);
    }

    @Override
    public void setMessageListener(final MessageListener m) {
	messageListener = m;
    }

    @Override
    public void onMqttMessageReceived(final String msg) {
	// Called when a message arrives from the server that
	// matches any subscription made by the client
	LOGGER.info("message {} arrived", msg);
	// A message that arrives before setMessageListener has been called is logged and dropped, not
	// queued for later.
	if (messageListener != null) {
	    // Both a JSON parse failure and any exception thrown by the listener are caught here and
	    // logged, so neither propagates back to the caller of this callback.
	    try {
		DeviceMessage deviceMessage = MessageHelper.fromJson(msg);
		messageListener.onReceivedMessage(deviceMessage);
	    } catch (Throwable e) {
		LOGGER.warn("an exception was thrown when unmarshal message {} : {}", new Object[] { msg, e });
	    }
	} else {
	    LOGGER.warn("the message listener is not set, message {} will not be treated", msg);
	}

    }

    @Override
    public void subscribe() {
	String mqttTopic = GatewayManager.getInstance().getGateway().getId();

	// Subscribing is skipped without a log when the client is missing or not connected. The topic
	// is the gateway id, the same value init logs.
	if (MqttConnector.getInstance().getClient() != null && MqttConnector.getInstance().getClient().isConnected()) {
	    try {
		MqttConnector.getInstance().getClient().subscribe(mqttTopic);
	    } catch (MqttSecurityException e) {
		LOGGER.warn("following exception was thrown", e);
	    } catch (MqttException e) {
		LOGGER.warn("following exception was thrown", e);
	    }
	}
    }

}
