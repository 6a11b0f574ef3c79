/*
 * Abstract policy for network use and for messages that could not be sent, shared as a singleton
 * whose class is named at launch and initialized by getInstance. Subclasses decide when access is
 * allowed, record access and send failures, and load or persist pending messages. A
 * NetworkAccessor supplied afterwards gives them a way to probe the network.
 */
package com.ralmevio.eobject.backend.core.managers;

import com.ralmevio.eobject.device.api.DeviceMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NetworkManager {
	private static final Logger LOGGER = LoggerFactory.getLogger(NetworkManager.class);

	private static NetworkManager instance;

	private static String implementationName;

	/**
	 * Null until setNetworkAccessor is called on the instance returned by getInstance, so init
	 * runs without it unless the subclass sets it itself.
	 */
	protected NetworkAccessor networkAccessor;

	public static synchronized NetworkManager getInstance() {
		if (instance == null) {
			if (implementationName == null) {
				throw new RuntimeException("implementation of NetworkManager not specified in launch class");
			}
			try {
				instance = (NetworkManager) Thread.currentThread().getContextClassLoader().loadClass(implementationName).newInstance();
				instance.init();
			} catch (InstantiationException e) {
				LOGGER.warn("following exception was thrown", e);
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				LOGGER.warn("following exception was thrown", e);
				throw new RuntimeException(e);
			} catch (ClassNotFoundException e) {
				LOGGER.warn("following exception was thrown", e);
				throw new RuntimeException(e);
			}
		}
		return instance;
	}

	public static void setImplementationName(String implementationName) {
		NetworkManager.implementationName = implementationName;
	}

	public abstract void init();

	public abstract boolean isAllowedToAccessNetwork();

	public abstract void failToAccessNetwork();

	public abstract void failToSendMessage(DeviceMessage message);

	public abstract void loadMessages();

	public abstract void persistMessages();

	public void setNetworkAccessor(NetworkAccessor networkAccessor) {
		this.networkAccessor = networkAccessor;
	}
}
