package com.ralmevio.eobject.backend.core.messaging.impl.connector.mqtt;

import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.managers.NetworkAccessor;
import com.ralmevio.eobject.backend.core.managers.NetworkManager;
import com.ralmevio.eobject.backend.core.messaging.impl.connector.Subscriber;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plain MQTT connector, one shared instance per JVM; connects as soon as the instance is first
 * requested.
 */
public final class MqttConnector
    implements MqttCallback, NetworkAccessor {

    // Class {@link Logger}
    private static final Logger LOGGER = LoggerFactory.getLogger(MqttConnector.class);
    
   private static MqttConnector instance;

    /** The connection timeout (in seconds). */
    private static final int CONNECTION_TIMEOUT = 60;

    /** The keep alive interval */
    private static final int KEEP_ALIVE_INTERVAL = 20;
    
    /** The clean session. */
    private static final boolean CLEAN_SESSION = false;
    
    /** The MQTT client. */
    private MqttClient client;
    
    private MqttListener mqttListener;
    
    private Subscriber subscriber;
    
    /** 
     * Private constructor method. 
     */
    private MqttConnector() {
	// Set the NetworkAccessor to the NetworkManager
	NetworkManager.getInstance().setNetworkAccessor(this);
	
	// These values are only logged here; connect() reads them again when it builds the client.
	String mqttURL = ConfigurationManager.getInstance().getString("broker.url");
	int mqttPort = ConfigurationManager.getInstance().getInt("mqtt.port");
	
	LOGGER.info("config : mqttURL={}, mqttPort={}", mqttURL, mqttPort);
	
	// Connect to the broker and subscribe to the topic
	connect();
    }

    /**
     * Return the unique instance of {@link MqttConnector} (Singleton).
     * @return the instance
     */
    public synchronized static MqttConnector getInstance() {
	// Creating the instance registers it as the network accessor, replacing any previously
	// registered connector.
	if (instance == null) {
	    instance = new MqttConnector();
	}
	return instance;
    }
    
    /**
     * Set the listener to call when a message is received.
     * @param mqttListener the MQTT listener
     */
    public void setMqttListener(MqttListener mqttListener) {
	this.mqttListener = mqttListener;
    }
    
    /**
     * Set the subscriber (for the (re-)subscriptions)
     * @param subscriber the subscriber
     */
    public void setSubscriber(Subscriber subscriber) {
	this.subscriber = subscriber;
	// Requires a live connection, so a subscriber set while disconnected waits for the next
	// successful connect().
	if (client != null && client.isConnected()) {
	    // subscribe as soon as possible if the MQTT client is already created and connected
	    subscriber.subscribe();
	}
    }

    public MqttClient getClient() {
        return client;
    }
    
    @Override
    public void connectionLost(final Throwable throwable) {
	
	LOGGER.warn("connection lost", throwable);
	// Reconnection is left to the NetworkManager, which is expected to call tryNetworkAccess().
	NetworkManager.getInstance().failToAccessNetwork();
	
    }

    public void deliveryComplete(final IMqttDeliveryToken token) {
	
	// nothing to do

    }

    public void messageArrived(final String mqttTopic, final MqttMessage mqttMessage)
	    throws MqttException, UnsupportedEncodingException {

	// The payload is decoded up to three times; the debug and warn calls decode it again even when
	// that level is off.
	LOGGER.debug("message {} arrived from topic {}", new String(mqttMessage.getPayload(), "UTF-8"), mqttTopic);
	
	if (mqttListener != null) {
		
		// Call the listener with the received message
		mqttListener.onMqttMessageReceived(new String(mqttMessage.getPayload(), "UTF-8"));
	    
	} else {
	    
	    // Without a listener the message is only logged and then lost.
	    LOGGER.warn("the message listener is not set, message {} will not be treated", new String(mqttMessage.getPayload(), "UTF-8"));
	    
	}

    }
    
    @Override
    public synchronized boolean tryNetworkAccess() {
	// One attempt at a time; a connection made by a concurrent attempt is kept
	if (client != null && client.isConnected()) {
	    return true;
	}
	// Disconnect
	if (client != null) {
	    try {
		    // Waits up to 1000 ms for in-flight work; errors are ignored because the client may
		    // already be disconnected.
		    client.disconnect(1000);
		} catch (Throwable e) {
		    // Do nothing 
		}
		
	}
	// Fixed 2000 ms pause, so each retry takes at least 2 s plus the connect timeout.
	final int delay = 2000;
	LOGGER.info("wait {}ms", delay);
	try {
	    Thread.sleep(delay);
	} catch (Exception e) {
	    // do nothing	
	}
	return connect();
    }

    /**
     * Connect the MQTT connector
     * @return true if the connection succeeded
     */
    private boolean connect() {
	boolean connected = false;
	
	try {

	    // The client id is the gateway id, and with persistent sessions the broker keys stored
	    // state on it.
	    if (client == null) {
	    	
	    	// Get the configuration to read the IP of the broker
	    	String mqttURL = ConfigurationManager.getInstance().getString("broker.url");
	    	int mqttPort = ConfigurationManager.getInstance().getInt("mqtt.port");
	    	// Create the MQTT Client
	    	client =
	    		new MqttClient("tcp://"+mqttURL+":"+mqttPort, GatewayManager.getInstance().getGateway().getId(), null);
	    	client.setCallback(this);
	    }
		
	    // Configuration for Mqtt client
	    MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
	    // Up to 60 s may block here per attempt before the connect fails.
	    mqttConnectOptions.setConnectionTimeout(CONNECTION_TIMEOUT);
	    mqttConnectOptions.setKeepAliveInterval(KEEP_ALIVE_INTERVAL);
	    // false keeps the broker session, so earlier subscriptions and queued messages survive a
	    // reconnect.
	    mqttConnectOptions.setCleanSession(CLEAN_SESSION);
	    mqttConnectOptions.setUserName(ConfigurationManager.getInstance().getString("agent.login"));
	    // Throws NullPointerException if agent.password is not configured; the catch below then
	    // reports a network failure.
	    mqttConnectOptions.setPassword(ConfigurationManager.getInstance().getString("agent.password").toCharArray());
		
		client.connect(mqttConnectOptions);

	    
	    // Subscribe if the subscriber exists.
	    if (subscriber != null) {
		// Runs after every connect, so subscriptions are restored even if the broker lost the
		// session.
		subscriber.subscribe();
	    } 
	
	    // Set the boolean to true
	    connected = true;
	    
	} catch (Throwable e) {
		
	    // Any Throwable is caught, so a failing subscriber also causes the connect to be treated
	    // as failed.
	    LOGGER.warn("following exception was thrown", e);
	    NetworkManager.getInstance().failToAccessNetwork();
		
	}
	return connected;
    }
}
