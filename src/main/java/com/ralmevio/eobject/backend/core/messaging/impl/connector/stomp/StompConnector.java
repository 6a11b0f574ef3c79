package com.ralmevio.eobject.backend.core.messaging.impl.connector.stomp;

import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;
import com.ralmevio.eobject.backend.core.managers.NetworkAccessor;
import com.ralmevio.eobject.backend.core.managers.NetworkManager;
import com.ralmevio.eobject.backend.core.messaging.impl.connector.Subscriber;

import net.ser1.stomp.Client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STOMP connector, one shared instance per JVM; connects as soon as the instance is first
 * requested.
 */
public final class StompConnector implements NetworkAccessor {

    // Class {@link Logger}
    private static final Logger LOGGER = LoggerFactory.getLogger(StompConnector.class);

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static StompConnector instance;

    /** The STOMP client. */
    private Client client;

    /**
     * Kept here so that connect() subscribes again after every reconnection.
     */
    private Subscriber subscriber;

    /**
     * Private constructor method.
     */
    private StompConnector() {
	// Set the NetworkAccessor to the NetworkManager
	NetworkManager.getInstance().setNetworkAccessor(this);

	LOGGER.info("config : stompURL={}, stompPort={}", ConfigurationManager.getInstance().getString(ConfigurationManager.BROKER_URL_KEY),
		ConfigurationManager.getInstance().getInt(ConfigurationManager.STOMP_PORT_KEY));

	// Connect to the broker and subscribe to the topic
	connect();
    }

    /**
     * Return the unique instance of {@link StompConnector} (Singleton).
     * @return the instance
     */
    public synchronized static StompConnector getInstance() {
	if (instance == null) {
	    // Construction registers this accessor and connects, so the first call may block on the
	    // broker. A failed connection still leaves the instance in place.
	    instance = new StompConnector();
	}
	return instance;
    }

    /**
     * Set the subscriber (for the (re-)subscriptions)
     * @param subscriber the subscriber
     */
    public void setSubscriber(Subscriber subscriber) {
	// Stored before subscribing, so a later reconnection subscribes again as well.
	this.subscriber = subscriber;
	if (client != null && client.isConnected()) {
	    // subscribe as soon as possible if the client is already connected
	    subscriber.subscribe();
	}
    }

    public Client getClient() {
	return client;
    }

    @Override
    public synchronized boolean tryNetworkAccess() {
	// One attempt at a time; a connection made by a concurrent attempt is kept
	if (client != null && client.isConnected()) {
	    return true;
	}
	// This is a fixed 2000 ms pause before each new attempt. The method holds the lock while it
	// sleeps, so other callers wait too.
	final int delay = 2000;
	LOGGER.info("wait {}ms", delay);
	try {
	    // An interrupt is swallowed here and the attempt goes on.
	    Thread.sleep(delay);
	} catch (Exception e) {
	    // do nothing
	}
	return connect();
    }

    /**
     * Connect the STOMP connector
     * @return true if the connection succeeded
     */
    private boolean connect() {
	boolean connected = false;
	try {
	    // Every attempt builds a new client that replaces the previous one.
	    client = new Client(ConfigurationManager.getInstance().getString(ConfigurationManager.BROKER_URL_KEY),
		    ConfigurationManager.getInstance().getInt(ConfigurationManager.STOMP_PORT_KEY),
		    ConfigurationManager.getInstance().getString(ConfigurationManager.AGENT_LOGIN_KEY),
		    ConfigurationManager.getInstance().getString(ConfigurationManager.AGENT_PASSWORD_KEY));
	    // Subscribe if the subscriber exists.
	    if (subscriber != null) {
		// A failure to subscribe also counts as a failed connection.
		subscriber.subscribe();
	    }
	    connected = true;
	} catch (Throwable e) {
	    LOGGER.warn("following exception was thrown", e);
	    // Any throwable from the client constructor or from subscribing leads here.
	    NetworkManager.getInstance().failToAccessNetwork();
	}
	return connected;
    }
}
