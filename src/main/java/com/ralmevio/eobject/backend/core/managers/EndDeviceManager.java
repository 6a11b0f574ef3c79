/*
 * Abstract destination for device messages, exposed as a singleton whose concrete class name is
 * set at launch by setImplementationName. The first getInstance call loads that class through the
 * thread context class loader, and callers then hand each DeviceMessage to forward.
 */
package com.ralmevio.eobject.backend.core.managers;

import com.ralmevio.eobject.device.api.DeviceMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EndDeviceManager {
	private static final Logger LOGGER = LoggerFactory.getLogger(EndDeviceManager.class);
	private static EndDeviceManager instance;
	private static String implementationName;

	public abstract void init();

	public static synchronized EndDeviceManager getInstance() {
		if (instance == null) {
			if (implementationName == null) {
				throw new RuntimeException("implementation of EndDeviceManager not specified in launch class");
			}
			try {
				// getInstance only constructs the instance and does not call init, unlike the
				// other managers here; the named class needs an accessible no-argument
				// constructor.
				instance = (EndDeviceManager) Thread.currentThread().getContextClassLoader().loadClass(implementationName).newInstance();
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
		EndDeviceManager.implementationName = implementationName;
	}

	public abstract void forward(DeviceMessage message);
}
