/*
 * Routes each incoming device message by its device id. Messages addressed to the gateway's own id
 * are executed on a new thread by DeviceMessageExecutor. Messages for an end device listed on the
 * gateway are forwarded to EndDeviceManager. Any other id gets a FATAL 404 error response sent
 * back through the gateway sender.
 */
package com.ralmevio.eobject.backend.core;

import com.ralmevio.eobject.backend.core.managers.EndDeviceManager;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.messaging.MessageListener;
import com.ralmevio.eobject.core.model.EndDevice;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;
import com.ralmevio.eobject.device.api.MessageLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Agent implements MessageListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(Agent.class);

	@Override
	public void onReceivedMessage(DeviceMessage deviceMessage) {
		LOGGER.info("agent received message {}", deviceMessage);
		if (deviceMessage.getDeviceId()
				.equals(GatewayManager.getInstance().getGateway().getId())) {
			// Each gateway message gets its own thread, so this listener returns without waiting
			// for the service to run.
			new Thread(new DeviceMessageExecutor(deviceMessage)).start();
		} else {
			if (hasEndDevice(deviceMessage.getDeviceId())) {
				LOGGER.info("message {} will be transmitted to EndDeviceManager",
						deviceMessage);
				EndDeviceManager.getInstance().forward(deviceMessage);
			} else {
				DeviceMessage response = MessageHelper.createResponseError(deviceMessage,
						MessageLevel.FATAL, 404, "end device with id "
								+ deviceMessage.getDeviceId() + " not found");
				LOGGER.warn("end device not found : {}", deviceMessage);
				GatewayManager.getInstance().getSenderImpl()
						.sendMessage(response);
			}
		}

	}

	/**
	 * Linear scan of the gateway's device list comparing ids with equals; returns false when the
	 * list is empty or no id matches.
	 */
	private boolean hasEndDevice(String deviceId) {
		boolean find = false;
		for (EndDevice d : GatewayManager.getInstance().getGateway()
				.getDevices()) {
			if (d.getId().equals(deviceId)) {
				find = true;
				break;
			}
		}
		return find;
	}

}
