package com.ralmevio.eobject.backend.core.messaging.impl.connector.mqtts;

import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.managers.NetworkAccessor;
import com.ralmevio.eobject.backend.core.managers.NetworkManager;
import com.ralmevio.eobject.backend.core.messaging.impl.connector.Subscriber;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TLS variant of the MQTT connector; settings are read from the mqtts.port and store configuration
 * keys.
 */
public final class MqttsConnector
    implements MqttCallback, NetworkAccessor {

    // Class {@link Logger}
    private static final Logger LOGGER = LoggerFactory.getLogger(MqttsConnector.class);
    
   private static MqttsConnector instance;

   /** Trust store. */
   private static final String TRUST_STORE = "javax.net.ssl.trustStore";
   
   /** Trust store password. */
   private static final String TRUST_STORE_PASSWORD = "javax.net.ssl.trustStorePassword";
   
   /** keystore. */
   private static final String KEY_STORE = "javax.net.ssl.keyStore";
   
   /** keystore password. */
   private static final String KEY_STORE_PASSWORD = "javax.net.ssl.keyStorePassword";

    /** The connection timeout (in seconds). */
    private static final int CONNECTION_TIMEOUT = 60;

    /** The keep alive interval */
    private static final int KEEP_ALIVE_INTERVAL = 20;
    
    /** The clean session. */
    private static final boolean CLEAN_SESSION = false;
    
    /** The MQTT client. */
    private MqttClient client;
    
    private MqttsListener mqttsListener;
    
    private Subscriber subscriber;
    
    /** 
     * Private constructor method. 
     */
    private MqttsConnector() {
	// Set the NetworkAccessor to the NetworkManager
	NetworkManager.getInstance().setNetworkAccessor(this);
	
	String mqttURL = ConfigurationManager.getInstance().getString("broker.url");
	int mqttPort = ConfigurationManager.getInstance().getInt("mqtts.port");
	
	LOGGER.info("config : mqttURL={}, mqttPort={}", mqttURL, mqttPort);

	// Connect to the broker and subscribe to the topic
	connect();
    }

    /**
     * Return the unique instance of {@link MqttsConnector} (Singleton).
     * @return the instance
     */
    public synchronized static MqttsConnector getInstance() {
	// As with the other connectors, construction replaces the NetworkManager's registered
	// accessor.
	if (instance == null) {
	    instance = new MqttsConnector();
	}
	return instance;
    }
    
    /**
     * Set the listener to call when a message is received.
     * @param mqttsListener the MQTTs listener
     */
    public void setMqttsListener(MqttsListener mqttsListener) {
	this.mqttsListener = mqttsListener;
    }
    
    /**
     * Set the subscriber (for the (re-)subscriptions)
     * @param subscriber the subscriber
     */
    public void setSubscriber(Subscriber subscriber) {
	this.subscriber = subscriber;
	// Subscribes only on a live connection; otherwise the next successful connect() performs it.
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
	NetworkManager.getInstance().failToAccessNetwork();
	
    }

    public void deliveryComplete(final IMqttDeliveryToken token) {
	
	// nothing to do

    }

    public void messageArrived(final String mqttTopic, final MqttMessage mqttMessage)
	    throws MqttException, UnsupportedEncodingException {

	// Decoded payloads are built even when debug logging is off.
	LOGGER.debug("message {} arrived from topic {}", new String(mqttMessage.getPayload(), "UTF-8"), mqttTopic);
	
	if (mqttsListener != null) {
	    
		// Payloads are always decoded as UTF-8; other encodings arrive altered.
		mqttsListener.onMqttsMessageReceived(new String(mqttMessage.getPayload(), "UTF-8"));
	    
	} else {
	    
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
		    // Allows 1000 ms for a clean disconnect; any failure is ignored and reconnection
		    // continues.
		    client.disconnect(1000);
		} catch (Throwable e) {
		    // Do nothing 
		}
		
	}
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
     * Connect the MQTTs connector
     * @return true if the connection succeeded
     */
    private boolean connect() {
	boolean connected = false;
	
	try {

	    if (client == null) {
	    	LOGGER.info("Create MQTT client");
	    	
	    	// Get the configuration to read the IP of the broker
	    	String mqttURL = ConfigurationManager.getInstance().getString("broker.url");
	    	int mqttPort = ConfigurationManager.getInstance().getInt("mqtts.port");
	    	client = new MqttClient("ssl://"+mqttURL+":"+mqttPort, GatewayManager.getInstance().getGateway().getId(), null);
	    	client.setCallback(this);
		    
		    // Store locations and passwords are configured in Base64
		    String trustPath64 = ConfigurationManager.getInstance().getString("truststore.path");
		    String trustPassword64 = ConfigurationManager.getInstance().getString("truststore.password");
		    String keyPath64 = ConfigurationManager.getInstance().getString("keystore.path");
		    String keyPassword64 = ConfigurationManager.getInstance().getString("keystore.password");
		    
		    // Each value is Base64 in the configuration; new String uses the platform charset, so
		    // non-ASCII paths depend on it.
		    String trustPath = new String(Base64.decodeBase64(trustPath64));
		    String trustPassword = new String(Base64.decodeBase64(trustPassword64));
		    String keyPath = new String(Base64.decodeBase64(keyPath64));
		    String keyPassword = new String(Base64.decodeBase64(keyPassword64));
		    
		    // Only paths are logged; passwords are not.
		    LOGGER.info("Set trustPath={}", trustPath);
		    LOGGER.info("Set keyPath={}", keyPath);
		    
		    LOGGER.info("Set System properties");
		    // These are JVM-wide properties, so they affect every SSL connection in the process.
		    // They are set only when the client is first built, before its first connect.
		    System.setProperty(MqttsConnector.TRUST_STORE, trustPath);
		    System.setProperty(MqttsConnector.TRUST_STORE_PASSWORD, trustPassword);
		    System.setProperty(MqttsConnector.KEY_STORE, keyPath);
		    System.setProperty(MqttsConnector.KEY_STORE_PASSWORD, keyPassword);
	    }
		
	    // Configuration for MQTTs client
	    MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
	    mqttConnectOptions.setConnectionTimeout(CONNECTION_TIMEOUT);
	    mqttConnectOptions.setKeepAliveInterval(KEEP_ALIVE_INTERVAL);
	    // No username or password is set here; authentication relies on the TLS key store.
	    mqttConnectOptions.setCleanSession(CLEAN_SESSION);
		
	    // Reuses the stored client on reconnect, with the same id and store settings as the first
	    // attempt.
	    client.connect(mqttConnectOptions);
	    
	    // Subscribe if the subscriber exists.
	    if (subscriber != null) {
		subscriber.subscribe();
	    } 
	
	    // Set the boolean to true
	    connected = true;
	    
	} catch (Throwable e) {
		
	    // Failure is reported to the NetworkManager and returned as false; nothing is retried
	    // inside this method.
	    LOGGER.warn("following exception was thrown", e);
	    NetworkManager.getInstance().failToAccessNetwork();
		
	}
	return connected;
    }
}
