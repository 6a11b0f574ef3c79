/*
 * Abstract store of device subscriptions keyed by string id, shared as a singleton whose class is
 * named at launch. The first getInstance call loads it through the thread context class loader and
 * initializes it. Subclasses implement add, update, get and remove, and list ids either all
 * together or split into event-driven and periodic ones.
 */
package com.ralmevio.eobject.backend.core.managers;

import com.ralmevio.eobject.backend.core.subscription.DeviceSubscription;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SubscriptionManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(SubscriptionManager.class);

	private static SubscriptionManager instance;

	private static String implementationName;

	public static synchronized SubscriptionManager getInstance() {
		if (instance == null) {

			if (implementationName == null) {
				throw new RuntimeException("implementation of SubscriptionManager not specified in launch class");
			}

			try {
				instance = (SubscriptionManager) Thread.currentThread().getContextClassLoader().loadClass(implementationName).newInstance();
				// Load, access and instantiation failures are logged at error level and rethrown
				// unchecked; exceptions thrown by init itself pass through uncaught.
				instance.init();
			} catch (InstantiationException e) {
				LOGGER.error("an exception occured", e);
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				LOGGER.error("an exception occured", e);
				throw new RuntimeException(e);
			} catch (ClassNotFoundException e) {
				LOGGER.error("an exception occured", e);
				throw new RuntimeException(e);
			}

		}
		return instance;
	}

	public static void setImplementationName(String implementationName) {
		SubscriptionManager.implementationName = implementationName;
	}

	public abstract void init();

	public abstract boolean add(DeviceSubscription subscription);

	public abstract boolean update(DeviceSubscription subscription);

	public abstract DeviceSubscription get(String id);

	public abstract boolean remove(String id);

	public abstract Collection<String> getEventDrivenSubscriptionIds();

	public abstract Collection<String> getPeriodicSubscriptionIds();

	public abstract Collection<String> getSubscriptionIds();

}
