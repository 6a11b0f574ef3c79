/*
 * Maps each supported messaging protocol to the fully qualified names of its sender and receiver
 * implementation classes, kept as plain strings and read back through the two getters. The HTTP
 * receiver and both IOT_HUB classes are under the velnotia messaging package, while every other
 * name points into the backend core messaging implementation package. The names are only stored
 * here; nothing in this enum checks that the classes exist.
 */
package com.ralmevio.velnotia.api.managers;

public enum CommunicationProtocoleAndroid {
  HTTP("com.ralmevio.eobject.backend.core.messaging.impl.HttpSender", "com.ralmevio.velnotia.api.messaging.HttpReceiver"),
  STOMP("com.ralmevio.eobject.backend.core.messaging.impl.StompSender", "com.ralmevio.eobject.backend.core.messaging.impl.StompReceiver"),
  MQTT("com.ralmevio.eobject.backend.core.messaging.impl.MqttSender", "com.ralmevio.eobject.backend.core.messaging.impl.MqttReceiver"),
  MQTTS("com.ralmevio.eobject.backend.core.messaging.impl.MqttsSender", "com.ralmevio.eobject.backend.core.messaging.impl.MqttsReceiver"),
  IOT_HUB("com.ralmevio.velnotia.api.messaging.IoTHubSender", "com.ralmevio.velnotia.api.messaging.IoTHubReceiver");

  /**
   * Name of the Sender Java Class to instanciate
   */
  private String senderImplName;
  /**
   * Name of the Receiver Java Class to instanciate
   */
  private String receiverImplName;

  CommunicationProtocoleAndroid(String senderImplName, String receiverImplName) {
    this.senderImplName = senderImplName;
    this.receiverImplName = receiverImplName;
  }

  public String getSenderImplName() {
    return this.senderImplName;
  }

  public String getReceiverImplName() {
    return this.receiverImplName;
  }
}
