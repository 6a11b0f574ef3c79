/*
 * Takes string messages pushed by the shared IoTHubConnector, decodes each from JSON and forwards
 * it to the registered MessageListener; init must run first, so that the connector holds this
 * receiver as both its listener and its subscriber.
 */
package com.ralmevio.velnotia.api.messaging;

import android.util.Log;

import com.ralmevio.eobject.backend.core.messaging.MessageListener;
import com.ralmevio.eobject.backend.core.messaging.MessageReceiver;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;
import com.ralmevio.velnotia.api.messaging.impl.IoTHubConnector;
import com.ralmevio.velnotia.api.messaging.impl.IoTHubListener;
import com.ralmevio.velnotia.api.messaging.impl.Subscriber;

public final class IoTHubReceiver implements MessageReceiver, IoTHubListener, Subscriber {

	private static final String TAG = "IoTHubReceiver";
	private MessageListener messageListener;

	@Override
	public void init() {
		Log.i(TAG, "receiver starting...");
		IoTHubConnector.getInstance().setIoTHubListener(this);
		IoTHubConnector.getInstance().setSubscriber(this);
	}

	@Override
	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	@Override
	public void onIoTHubMessageReceived(final String msg) {
		Log.i(TAG, "message arrived: " + msg);
		
		// Messages that arrive before setMessageListener are logged and dropped, not queued.
		if (messageListener != null) {
			// Decoding and listener failures are logged and swallowed, so they never propagate
			// back into the connector's callback.
			try {
				final DeviceMessage message = MessageHelper.fromJson(msg);
				messageListener.onReceivedMessage(message);
			} catch (Throwable e) {
				Log.i(TAG, "an exception was thrown when unmarshal message: " + e);
			}
		} else {
			Log.i(TAG, "the message listener is not set, message will not be treated: " + msg);
		}
	}

	@Override
	public void subscribe() {
	}
}
