/*
 * Keeps one device client connection to Azure IoT Hub over MQTT, sending outgoing text as events
 * and passing each incoming cloud message to a registered listener. The single instance registers
 * itself with the network manager as its network accessor and connects at once, so the first
 * getInstance call starts the connection. Send results come back through the event callback, which
 * hands rejected messages to the network manager, and connection failures are reported there too;
 * tryNetworkAccess closes, waits and reopens. A subscriber is invoked after each open, or
 * immediately when set if a client already exists.
 */
package com.ralmevio.velnotia.api.messaging.impl;

import android.util.Log;

import com.microsoft.azure.sdk.iot.device.DeviceClient;
import com.microsoft.azure.sdk.iot.device.IotHubClientProtocol;
import com.microsoft.azure.sdk.iot.device.IotHubEventCallback;
import com.microsoft.azure.sdk.iot.device.IotHubMessageResult;
import com.microsoft.azure.sdk.iot.device.IotHubStatusCode;
import com.microsoft.azure.sdk.iot.device.Message;
import com.microsoft.azure.sdk.iot.device.MessageCallback;
import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.managers.NetworkAccessor;
import com.ralmevio.eobject.backend.core.managers.NetworkManager;
import com.ralmevio.eobject.device.api.MessageHelper;

public final class IoTHubConnector implements MessageCallback, IotHubEventCallback, NetworkAccessor {

	private static final String TAG = "IoTHubConnector";
	
	/**
	 * Created lazily by getInstance; the synchronized getter keeps two threads from both running
	 * the constructor and opening two connections.
	 */
	private static IoTHubConnector instance;
	
	/**
	 * Built by the first connect and reused by later reconnects, which only reopen it.
	 */
	private DeviceClient client;

	private IoTHubListener iotHubListener;

	private Subscriber subscriber;

	private IoTHubConnector() {
		// set itself as the network accessor
		NetworkManager.getInstance().setNetworkAccessor(this);
		// first connection
		connect();
	}

	/**
	 * Singleton
	 * 
	 * @return the unique connector instance
	 */
	public static synchronized IoTHubConnector getInstance() {
		if (instance == null) {
			instance = new IoTHubConnector();
		}
		return instance;
	}

	public void setIoTHubListener(IoTHubListener listener) {
		this.iotHubListener = listener;
	}

	public void setSubscriber(Subscriber listener) {
		this.subscriber =  listener;
		// the client is already created
		if (client != null) {
			subscriber.subscribe();
		}
	}
	
	public DeviceClient getClient() {
		return client;
	}

	/*
	 * Sending to the IoT hub
	 */
	public void send(String msg) {
		Message message = new Message(msg);
		// The raw text is passed as the callback context so that execute(IotHubStatusCode, Object)
		// can rebuild the message with MessageHelper.fromJson if the hub rejects it.
		client.sendEventAsync(message, this, msg);
	}

	
	/*
	 * IoTHub callbacks
	 */

	@Override
	public void execute(IotHubStatusCode state, Object context) {
		Log.i(TAG, "IoT Hub responded to message with status: " + state.name());
		// OK and OK_EMPTY both count as delivered; any other status hands the original message
		// back to the network manager as a failed send.
		if (state != IotHubStatusCode.OK && state != IotHubStatusCode.OK_EMPTY) {
			NetworkManager.getInstance().failToSendMessage(MessageHelper.fromJson((String) context));
		}
	}

	@Override
	public IotHubMessageResult execute(Message msg, Object context) {

		// a message arrived from iot hub
		Log.i(TAG, "message arrived from IoTHub: " + msg);
		if (iotHubListener != null) 
			iotHubListener.onIoTHubMessageReceived(new String(msg.getBytes(), Message.DEFAULT_IOTHUB_MESSAGE_CHARSET));
		else
			Log.i(TAG, "the message listener is not set, message will not be treated: " + msg);
		
		// COMPLETE is returned even when no listener is set, so the message is acknowledged to the
		// hub although nothing handled it.
		return IotHubMessageResult.COMPLETE;
	}
	
	@Override
	public boolean tryNetworkAccess() {
		// The client is closed but not cleared, so connect skips rebuilding it and reopens the
		// same instance; close errors are ignored so the retry still runs.
		if (client != null) {
			try {
				client.close();
			} catch (Throwable t) {}
		}
		// Fixed 2000 ms pause before reopening; an interrupted sleep is swallowed and the
		// reconnect goes ahead early.
		long i = 2 * 1000;
		Log.i(TAG, "wait ms: "+i);
		try {
			Thread.sleep(i);
		} catch (Exception e) {
		}
		return connect();
	}

	/*
	 * Private
	 */

	private boolean connect() {
		boolean connected = false;
		try {
			// The connection string joins the configured host name and shared access key with the
			// gateway id as device id, e.g. HostName=h;DeviceId=g1;SharedAccessKey=k.
			if (client == null) {
				String deviceId = GatewayManager.getInstance().getGateway().getId();
				String iotHubUri = ConfigurationManager.getInstance().getString("HostName");
				String sasKey = ConfigurationManager.getInstance().getString("SharedAccessKey");
				String connString = String.format("HostName=%s;DeviceId=%s;SharedAccessKey=%s", iotHubUri, deviceId, sasKey);
				client = new DeviceClient(connString, IotHubClientProtocol.MQTT);
				// Incoming cloud-to-device messages are routed to execute(Message, Object) with a
				// null context.
				client.setMessageCallback(this, null);
			}
			client.open();
			// can now subscribe
			if (subscriber != null) {
				subscriber.subscribe();
			}
			connected = true;
		} catch (Throwable t) {
			Log.i(TAG, "following exception was thrown: " + t);
			NetworkManager.getInstance().failToAccessNetwork();
		}
		return connected;
	}
}
