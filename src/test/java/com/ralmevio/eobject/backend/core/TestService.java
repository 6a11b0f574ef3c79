/*
 * Each action's subscription type decides whether the action exists. run echoes the request back,
 * and the subscription hooks read their numbers from string values.
 */
package com.ralmevio.eobject.backend.core;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.ralmevio.eobject.backend.core.exception.CheckArgumentException;
import com.ralmevio.eobject.backend.core.services.EndDeviceService;
import com.ralmevio.eobject.backend.core.services.GatewayService;
import com.ralmevio.eobject.backend.core.subscription.SubscriptionType;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;
import com.ralmevio.eobject.device.api.MessageLevel;
import com.ralmevio.eobject.device.api.MessageType;

/**
 * The deployment's plug-in as the tests hand it in: "echo" answers a request, "tick" is periodic
 * (period in ms from the values), "alarm" is event driven (sent when value >= min).
 */
public class TestService implements GatewayService, EndDeviceService {

	@Override
	public List<DeviceMessage> run(DeviceMessage request) {
		// Names the responding device and echoes text, so tests can tell which device's service
		// answered; level FATAL is set only when the request asks for it.
		DeviceMessage response = MessageHelper.createResponse(request);
		response.getValues().put("device", request.getDeviceId());
		response.getValues().put("text", request.getValues().get("text"));
		if ("FATAL".equals(request.getValues().get("level"))) {
			response.setLevel(MessageLevel.FATAL);
		}
		return Collections.singletonList(response);
	}

	@Override
	public boolean hasAction(String actionName) {
		// Any action without a subscription type is unknown to the service.
		return getSubscriptionType(actionName) != null;
	}

	@Override
	public SubscriptionType getSubscriptionType(String actionName) {
		switch (actionName) {
		case "echo":
			return SubscriptionType.NO_SUBSCRIPTION;
		case "tick":
			return SubscriptionType.PERIODIC_SUBSCRIPTION;
		case "alarm":
			return SubscriptionType.EVENT_DRIVEN_SUBSCRIPTION;
		default:
			return null;
		}
	}

	@Override
	public long getPeriodInMillisecond(String actionName, Map<String, String> values) {
		// Reads period from the values; a missing or non-numeric period throws
		// NumberFormatException, and other actions get -1.
		return "tick".equals(actionName) ? Long.parseLong(values.get("period")) : -1;
	}

	@Override
	public void checkActionArgumentsAvailability(String actionName, MessageType type, Map<String, String> values)
			throws CheckArgumentException {
		if ("echo".equals(actionName) && !values.containsKey("text")) {
			throw new CheckArgumentException("text is missing");
		}
	}

	@Override
	public boolean hasToSendEvent(String actionName, Map<String, String> eventValues, Map<String, String> subscriptionValues) {
		// Compares as integers, e.g. value 7 with min 5 sends the event and value 4 doesn't; a
		// missing value throws.
		return Integer.parseInt(eventValues.get("value")) >= Integer.parseInt(subscriptionValues.get("min"));
	}
}
