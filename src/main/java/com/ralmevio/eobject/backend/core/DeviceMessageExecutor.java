/*
 * Executes one message addressed to the gateway itself, on a thread started by Agent. It resolves
 * the target service from the device id and service name, checks that the action exists and that
 * its arguments are accepted, then dispatches by message type. REQUEST runs the action once and
 * sends back the messages it produces. SUBSCRIPTION, UNSUBSCRIPTION and RENEWAL create, stop or
 * restart a subscription held in SubscriptionManager and looked up by request id. Detected
 * failures are sent to the requester as error responses rather than thrown.
 */
package com.ralmevio.eobject.backend.core;

import com.ralmevio.eobject.backend.core.exception.CheckArgumentException;
import com.ralmevio.eobject.backend.core.exception.SubscriptionException;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.managers.SubscriptionManager;
import com.ralmevio.eobject.backend.core.services.DeviceService;
import com.ralmevio.eobject.backend.core.subscription.DeviceSubscription;
import com.ralmevio.eobject.backend.core.subscription.SubscriptionType;
import com.ralmevio.eobject.backend.core.tools.builder.SubscriptionBuilder;
import com.ralmevio.eobject.backend.core.tools.helper.DeviceServiceHelper;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;
import com.ralmevio.eobject.device.api.MessageLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeviceMessageExecutor implements Runnable {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(DeviceMessageExecutor.class);

	private DeviceMessage deviceMessage;

	public DeviceMessageExecutor(DeviceMessage deviceMessage) {
		this.deviceMessage = deviceMessage;
	}

	@Override
	public void run() {
		DeviceService service = DeviceServiceHelper.getDeviceService(
				deviceMessage.getDeviceId(), deviceMessage.getServiceName());
		// An unknown device or service name yields a FATAL 404 "service not found" response, and
		// nothing else runs.
		if (service == null) {
			sendResponseError(deviceMessage, MessageLevel.FATAL, 404,
					"service not found");
		} else {
			if (!service.hasAction(deviceMessage.getActionName())) {
				sendResponseError(deviceMessage, MessageLevel.FATAL, 404,
						"action not found");
			} else {
				try {
					// The argument check runs before the type switch, so a CheckArgumentException
					// becomes a 400 response carrying its message and no branch executes.
					service.checkActionArgumentsAvailability(deviceMessage.getActionName(),deviceMessage.getType(),deviceMessage.getValues());
					switch (deviceMessage.getType()) {
					case REQUEST:
						treatTransaction(deviceMessage, service);
						break;
					case SUBSCRIPTION:
					case UNSUBSCRIPTION:
					case RENEWAL:
						treatSubscription(deviceMessage, service);
						break;
					// Any type other than the four handled ones gets a 404 "messageType
					// unsupported" response.
					default:
						sendResponseError(deviceMessage, MessageLevel.FATAL,
								404, "messageType unsupported");
						break;
					}
				} catch (CheckArgumentException e) {
					sendResponseError(deviceMessage, MessageLevel.FATAL, 400, e.getMessage());
				}
			}
		}
	}

	private void treatTransaction(DeviceMessage deviceMessage,
			DeviceService service) {
		// Only actions declared with NO_SUBSCRIPTION can be run as a one-shot request;
		// subscription-style actions are refused with 403. Every message returned by run is sent
		// in order.
		if (service.getSubscriptionType(deviceMessage.getActionName()) == SubscriptionType.NO_SUBSCRIPTION) {
			for (DeviceMessage msg : service.run(deviceMessage)) {
				GatewayManager.getInstance().getSenderImpl().sendMessage(msg);
			}
		} else {
			sendResponseError(deviceMessage, MessageLevel.FATAL, 403,
					"this action does not support transaction");
		}
	}

	private void treatSubscription(DeviceMessage deviceMessage,
			DeviceService service) {
		try {
			// A null result means no subscription is stored under this request id, which decides
			// the three cases below.
			DeviceSubscription subscription = SubscriptionManager.getInstance()
					.get(deviceMessage.getRequestId());

			switch (deviceMessage.getType()) {
			case SUBSCRIPTION:
				// A second SUBSCRIPTION with the same request id is rejected, and the catch block
				// turns it into a 500 response.
				if(subscription != null){
					throw new SubscriptionException("subscription already exists");
				}
				DeviceSubscription newSubscription = SubscriptionBuilder.build(service
						.getSubscriptionType(deviceMessage.getActionName()),
						deviceMessage);
				// The subscription is registered before it is started.
				SubscriptionManager.getInstance().add(newSubscription);
				newSubscription.start();
				LOGGER.info("subscription {} added",newSubscription);
				break;
			case UNSUBSCRIPTION:
				if(subscription == null){
					throw new SubscriptionException("subscription not found");
				}
				// Stopped first, then removed from the manager under its own id.
				subscription.stop();
				SubscriptionManager.getInstance().remove(subscription.getId());
				break;
			case RENEWAL:
				if(subscription == null){
					throw new SubscriptionException("subscription not found");
				}
				// Restarted with the renewal message, then written back so the manager holds the
				// updated state.
				subscription.restart(deviceMessage);
				SubscriptionManager.getInstance().update(subscription);
				break;
			default:
				break;
			}
			// The plain success response is reached only when no SubscriptionException was thrown
			// above.
			GatewayManager
			.getInstance()
			.getSenderImpl()
			.sendMessage(MessageHelper.createResponse(deviceMessage));
		} catch (SubscriptionException e) {
			sendResponseError(deviceMessage, MessageLevel.FATAL, 500, e.getMessage());
		}
	}

	/**
	 * Builds the error response from the original message, sends it through the gateway sender,
	 * then logs it as a warning.
	 */
	private void sendResponseError(DeviceMessage deviceMessage,
			MessageLevel level, int errorCode, String errorMsg) {
		DeviceMessage response = MessageHelper.createResponseError(
				deviceMessage, level, errorCode, errorMsg);
		GatewayManager.getInstance().getSenderImpl().sendMessage(response);
		LOGGER.warn("error occurred : {}",response);
	}

}
