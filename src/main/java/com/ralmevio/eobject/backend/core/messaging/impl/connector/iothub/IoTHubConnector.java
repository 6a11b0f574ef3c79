package com.ralmevio.eobject.backend.core.messaging.impl.connector.iothub;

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
import com.ralmevio.eobject.backend.core.messaging.impl.connector.Subscriber;
import com.ralmevio.eobject.device.api.MessageHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* This class is the connector of the Agent to the IoT Hub.
*/
public final class IoTHubConnector implements MessageCallback, IotHubEventCallback, NetworkAccessor {
    
    // Class {@link Logger}
    private static final Logger LOGGER = LoggerFactory.getLogger(IoTHubConnector.class);
    
    // The instance of the singleton
    private static IoTHubConnector instance;

    // The IoT Hub device client
    private DeviceClient client;
    
    // The listener assign to the handling of the messages
    private IoTHubListener iotHubListener;
    
    // The listerner assigned to the (re-)subscriptions 
    private Subscriber subscriber;
    
    /** 
     * Private constructor method. 
     */
    private IoTHubConnector() {
	// Set the NetworkAccessor to the NetworkManager
	NetworkManager.getInstance().setNetworkAccessor(this);
	
	// Connect to the hub and subscribe
	connect();
    }

    /**
     * Return the unique instance of {@link IoTHubConnector} (Singleton).
     * @return the instance
     */
    public synchronized static IoTHubConnector getInstance() {
    	if (instance == null) {
    		instance = new IoTHubConnector();
    	}
    	return instance;
    }
    
    /**
     * Set the listener assigned to the handling of the messages 
     * @param iotHubListener the listener
     */
    public void setIoTHubListener(IoTHubListener iotHubListener) {
	this.iotHubListener = iotHubListener;
    }
    
    /**
     * Set the listerner assigned to the (re-)subscriptions 
     * @param subscriber the subscriber
     */
    public void setSubscriber(Subscriber subscriber) {
	// Stored before any check, so the reconnection path in connect() also uses this subscriber.
	this.subscriber = subscriber;
	// Only checks that the client exists, not that it is open; subscribe() may run before open()
	// succeeds.
	if (client != null) {
	    // subscribe as soon as possible if the client is already created
	    subscriber.subscribe();
	}
    }
    
    public DeviceClient getClient() {
	return client;
    }

	/**
	 * Send a message to the IoT Hub.
	 * @param msg the payload of the message
	 */
	public void send(String msg) {
		Message message = new Message(msg);
	    // Throws NullPointerException if no client was ever created, for example when the first
	    // connect failed before building it.
	    client.sendEventAsync(message, this, msg);
	}

    @Override
    public void execute(IotHubStatusCode status, Object context) {
    	LOGGER.info("IoT Hub responded to message with status {}", status.name());
    	if (status != IotHubStatusCode.OK && status != IotHubStatusCode.OK_EMPTY) {
    		NetworkManager.getInstance().failToSendMessage(MessageHelper.fromJson((String) context));
    	}
    }
    
	@Override
	public IotHubMessageResult execute(Message msg, Object context) {
		
	    // Logs the Message object, not its decoded payload.
	    LOGGER.debug("message {} arrived from IoTHub", msg);
	    if (iotHubListener != null) {
			
		// Call the listener with the received message
	    	iotHubListener.onIoTHubMessageReceived(new String(msg.getBytes(), Message.DEFAULT_IOTHUB_MESSAGE_CHARSET));
		    
		} else {
	
		    LOGGER.warn("the message listener is not set, message {} will not be treated", msg);
		    
		}	
	// The message is completed even with no listener, so it is dropped rather than redelivered.
	return IotHubMessageResult.COMPLETE;
	}

     
    @Override
    public boolean tryNetworkAccess() {
	
	if (client != null) {

	    	try {
	    		// The client is closed but kept, so connect() reopens the same instance with the
	    		// original device id and key.
	    		client.close();
	    	} catch (Throwable e) {
	    		// Do nothing 
	    	}
		
	}
	final int delay = 2000;
	LOGGER.info("wait {}ms", delay);
	try {
	    // Fixed 2000 ms pause before every reconnect attempt; an interrupt only shortens the
	    // pause.
	    Thread.sleep(delay);
	} catch (Exception e) {
	    // do nothing	
	}
	return connect();
    }

    /**
     * Connect the IoT Hub connector
     * @return true if the connection succeeded
     */
    private boolean connect() {
	boolean connected = false;
	
	try {

	    // Configuration is read only when the client is first built; later changes to host or key
	    // need a new instance.
	    if (this.client == null) {
	    	// Get the id of the gateway
	    	String deviceId = GatewayManager.getInstance().getGateway().getId();
	    	String hostName = ConfigurationManager.getInstance().getString("HostName");
	    	String key = ConfigurationManager.getInstance().getString("SharedAccessKey");
	    	String connString = String.format("HostName=%s;DeviceId=%s;SharedAccessKey=%s", hostName, deviceId, key);
		
	    	LOGGER.info("connecting to host {} as device {}", hostName, deviceId);
	    	this.client     = new DeviceClient(connString, IotHubClientProtocol.MQTT);
	    	// Set as callback
	    	this.client.setMessageCallback(this, null);
		
	    }
	    // Runs on every call, including reconnects, after the client has been created once.
	    this.client.open();

	    // Subscribe if the subscriber exists.
	    if (subscriber != null) {
		// Re-subscribes after every successful open, because the subscriber only asks this
		// connector to subscribe.
		subscriber.subscribe();
	    } 
	
	    // Set the boolean to true
	    connected = true;
	    
	} catch(Throwable e) {
		
	    // Any failure, including in the subscriber, is reported to the NetworkManager and turns
	    // into a false return instead of an exception.
	    LOGGER.warn("following exception was thrown", e);
	    NetworkManager.getInstance().failToAccessNetwork();
		
	}
	return connected;
    }
}
