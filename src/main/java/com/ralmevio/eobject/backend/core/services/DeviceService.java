package com.ralmevio.eobject.backend.core.services;

import java.util.List;
import java.util.Map;

import com.ralmevio.eobject.backend.core.exception.CheckArgumentException;
import com.ralmevio.eobject.backend.core.subscription.SubscriptionType;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageType;

/**
 * Service of a device, named by class in the gateway description.
 */
public interface DeviceService {

	/**
	 * Runs the action of the message.
	 *
	 * @return the messages to send back
	 */
	List<DeviceMessage> run(DeviceMessage deviceMessage);

	/**
	 * Tells whether this service handles the named action.
	 */
	boolean hasAction(String actionName);

	/**
	 * Kind of subscription the named action uses.
	 */
	SubscriptionType getSubscriptionType(String actionName);

	/**
	 * @return the period of a periodic subscription to the action, -1 when it has none
	 */
	long getPeriodInMillisecond(String actionName, Map<String, String> values);

	/**
	 * Throws CheckArgumentException when the values do not fit the action for this message type.
	 */
	void checkActionArgumentsAvailability(String actionName, MessageType type, Map<String, String> values)
			throws CheckArgumentException;

	/**
	 * @return true when the event posted for the action matches the subscription's values
	 */
	boolean hasToSendEvent(String actionName, Map<String, String> eventValues, Map<String, String> subscriptionValues);
}
