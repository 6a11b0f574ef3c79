/*
 * Keeps one EndDeviceTreatment per device of the gateway held by GatewayManager and routes
 * incoming device messages. init needs the gateway already loaded: it builds each treatment,
 * indexes it by device id and starts its auto-start subscriptions. forward answers messages for
 * unknown ids with an error response and runs all others on new threads.
 */
package com.ralmevio.eobject.backend.core.managers.impl;

import com.ralmevio.eobject.backend.core.DeviceMessageExecutor;
import com.ralmevio.eobject.backend.core.managers.EndDeviceManager;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.core.model.EndDevice;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;
import com.ralmevio.eobject.device.api.MessageLevel;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The default implementation of {@link EndDeviceManager}
 */
public class DefaultEndDeviceManagerImpl extends EndDeviceManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultEndDeviceManagerImpl.class);

	private Map<String, EndDeviceTreatment> endDeviceTreatments = new HashMap<String, EndDeviceTreatment>();

	@Override
	public void init() {
		// create a treatment for each end device
		for (EndDevice device : GatewayManager.getInstance().getGateway().getDevices()) {
			EndDeviceTreatment endDeviceTreatment = new EndDeviceTreatment(device);
			// A repeated device id replaces the earlier map entry, but both treatments have
			// already started their subscriptions.
			this.endDeviceTreatments.put(device.getId(), endDeviceTreatment);
			LOGGER.info("endDeviceTreatment added for endDevice {}", device.getId());
			// start subscriptions
			endDeviceTreatment.initAutoStartSubscriptions();
		}
	}

	@Override
	public void forward(DeviceMessage message) {
		LOGGER.info("manager received message {}", message);
		EndDeviceTreatment endDeviceTreatment = this.endDeviceTreatments.get(message.getDeviceId());
		if (endDeviceTreatment == null) {
			// no endDevice found
			LOGGER.warn("no end device found");
			// Unknown device ids get a FATAL 404 error response, sent back through the gateway
			// sender, instead of being executed.
			DeviceMessage response = MessageHelper.createResponseError(message, MessageLevel.FATAL, 404,
					"endDevice not found");
			GatewayManager.getInstance().getSenderImpl().sendMessage(response);
		} else {
			// process command
			new Thread(new DeviceMessageExecutor(message)).start();
		}
	}

	/**
	 * Returns the live map rather than a copy, so callers see and can change the manager's own
	 * entries.
	 */
	public Map<String, EndDeviceTreatment> getEndDeviceTreatments() {
		return this.endDeviceTreatments;
	}

}
