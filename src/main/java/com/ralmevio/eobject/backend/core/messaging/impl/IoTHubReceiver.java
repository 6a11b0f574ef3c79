/*
 * Receives messages pushed by the IoTHubConnector singleton. init registers this object with it as
 * both listener and subscriber, and each arriving string is parsed into a DeviceMessage and given
 * to the message listener.
 */
package com.ralmevio.eobject.backend.core.messaging.impl;

import com.ralmevio.eobject.backend.core.messaging.MessageListener;
import com.ralmevio.eobject.backend.core.messaging.MessageReceiver;
import com.ralmevio.eobject.backend.core.messaging.impl.connector.Subscriber;
import com.ralmevio.eobject.backend.core.messaging.impl.connector.iothub.IoTHubConnector;
import com.ralmevio.eobject.backend.core.messaging.impl.connector.iothub.IoTHubListener;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;

public final class IoTHubReceiver implements MessageReceiver, IoTHubListener, Subscriber  {

	private MessageListener messageListener;
	
	
	@Override
	public void init() {
		
		System.out.println("receiver starting...");
		
		// register as listener and subscriber of the IoT Hub connector
		IoTHubConnector.getInstance().setIoTHubListener(this);
		IoTHubConnector.getInstance().setSubscriber(this);
	}

	
	@Override
	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}


	@Override
	public void onIoTHubMessageReceived(String msg) {
		
		System.out.println("message arrived: "+msg);
		
		// Messages that arrive before setMessageListener is called are printed and dropped, not
		// queued.
		if (messageListener != null) {
			try {
				DeviceMessage deviceMessage = MessageHelper.fromJson(msg);
				messageListener.onReceivedMessage(deviceMessage);
			} catch (Throwable e) {
				// Parse errors and exceptions from the listener are both caught, so one bad
				// message does not propagate to the connector.
				System.out.println("an exception was thrown when unmarshal message: "+ e);
			}
		} else {
			System.out.println("the message listener is not set, message will not be treated: "+msg);
		}
		
	}


	@Override
	public void subscribe() {
		
		
	}

}
