/*
 * Publishes outgoing device messages as UTF-8 JSON over MQTT through the singleton MQTT
 * connector's client. The topic is read from the sender.destinationName configuration key.
 * sendMessage is synchronized, so sends on one instance are serialized. A message is handed to the
 * network manager's failure handler when network access is not allowed, when the client is missing
 * or disconnected, or when publishing throws.
 */
package com.ralmevio.eobject.backend.core.messaging.impl;

import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;
import com.ralmevio.eobject.backend.core.managers.NetworkManager;
import com.ralmevio.eobject.backend.core.messaging.MessageSender;
import com.ralmevio.eobject.backend.core.messaging.impl.connector.mqtt.MqttConnector;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the outcoming messages over MQTT.
 * 
 *
 */
public final class MqttSender implements MessageSender {

    /**
     * Logger instance.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(MqttSender.class);

    /**
     * MqttSender constructor.
     */
    public MqttSender() {
	super();
    }

    @Override
    public void init() {
	String mqttTopic = ConfigurationManager.getInstance().getString("sender.destinationName");
	LOGGER.info("sender config : mqttTopic={}", mqttTopic);
    }

    @Override
    public synchronized void sendMessage(final DeviceMessage deviceMessage) {
	if (NetworkManager.getInstance().isAllowedToAccessNetwork()) {
	    if (MqttConnector.getInstance().getClient() == null || !MqttConnector.getInstance().getClient().isConnected()) {
		NetworkManager.getInstance().failToSendMessage(deviceMessage);
	    } else {
		try {
		    MqttMessage message = new MqttMessage(MessageHelper.toJson(deviceMessage).getBytes("UTF-8"));
		    try {
			// The topic actually used is read from configuration at each send; the value read in
			// init is only logged.
			String mqttTopic = ConfigurationManager.getInstance().getString("sender.destinationName");
			// QoS 1 is MQTT's at-least-once level, so the broker may deliver the same message more
			// than once.
			message.setQos(1);
			MqttConnector.getInstance().getClient().getTopic(mqttTopic).publish(message);
			LOGGER.debug("message sent : {}", MessageHelper.toJson(deviceMessage));
		    } catch (Throwable e) {
			LOGGER.warn("can not publish message {}", message.toString());
			NetworkManager.getInstance().failToSendMessage(deviceMessage);
		    }
		} catch (UnsupportedEncodingException e) {
		    LOGGER.warn("an exception occured when building message {} : {}", new Object[] { MessageHelper.toJson(deviceMessage), e });
		}
	    }
	} else {
	    NetworkManager.getInstance().failToSendMessage(deviceMessage);
	}
    }

}
