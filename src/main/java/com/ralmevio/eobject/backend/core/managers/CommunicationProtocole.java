/*
 * Maps each supported messaging protocol to the fully qualified class names of its sender and
 * receiver. GatewayManager.init picks a constant from the configured communication.protocole
 * value, so the constant names are the accepted configuration values.
 */
package com.ralmevio.eobject.backend.core.managers;

public enum CommunicationProtocole {

	HTTP("com.ralmevio.eobject.backend.core.messaging.impl.HttpSender", "com.ralmevio.eobject.backend.core.messaging.impl.HttpReceiver"),

	STOMP("com.ralmevio.eobject.backend.core.messaging.impl.StompSender", "com.ralmevio.eobject.backend.core.messaging.impl.StompReceiver"),

	MQTT("com.ralmevio.eobject.backend.core.messaging.impl.MqttSender", "com.ralmevio.eobject.backend.core.messaging.impl.MqttReceiver"),
	
	MQTTS("com.ralmevio.eobject.backend.core.messaging.impl.MqttsSender", "com.ralmevio.eobject.backend.core.messaging.impl.MqttsReceiver"),

	IOT_HUB("com.ralmevio.eobject.backend.core.messaging.impl.IoTHubSender","com.ralmevio.eobject.backend.core.messaging.impl.IoTHubReceiver");

	/**
	 * Because these are names rather than Class references, a class is loaded only when its
	 * constant is selected, and a wrong name fails only then, with ClassNotFoundException.
	 */
	private String senderImplName;
	private String receiverImplName;

	private CommunicationProtocole(String senderImpleName, String receiverImplName) {
		this.senderImplName = senderImpleName;
		this.receiverImplName = receiverImplName;
	}

	public String getSenderImplName() {
		return senderImplName;
	}

	public String getReceiverImplName() {
		return receiverImplName;
	}
}
