package com.ralmevio.eobject.backend.core.tools.builder;

import com.ralmevio.eobject.backend.core.exception.SubscriptionException;
import com.ralmevio.eobject.backend.core.subscription.DeviceSubscription;
import com.ralmevio.eobject.backend.core.subscription.SubscriptionType;
import com.ralmevio.eobject.backend.core.subscription.impl.EventDrivenSubscription;
import com.ralmevio.eobject.backend.core.subscription.impl.PeriodicSubscription;
import com.ralmevio.eobject.device.api.DeviceMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SubscriptionBuilder {
	private static final Logger LOGGER = LoggerFactory.getLogger(SubscriptionBuilder.class);
	
	/**
	 * Creates a {@link DeviceSubscription} object depending on a {@link SubscriptionType} and a {@link DeviceMessage}
	 * @param subscriptionType : the type of the subscription
	 * @param subscriptionMessage : the message that send request to the device so that the device send pushed messages
	 * @return
	 * @throws SubscriptionException : if the subscription can't be created
	 */
	public static DeviceSubscription build(SubscriptionType subscriptionType, DeviceMessage subscriptionMessage) throws SubscriptionException{
		DeviceSubscription subscription = null;
		// A null subscriptionType throws NullPointerException here, because switching on an enum
		// dereferences it.
		switch (subscriptionType) {
			case PERIODIC_SUBSCRIPTION:
				LOGGER.info("create a periodic subscription");
				subscription = new PeriodicSubscription();
				break;
			case EVENT_DRIVEN_SUBSCRIPTION:
				LOGGER.info("create a eventDriven subscription");
				subscription = new EventDrivenSubscription();
				break;
			// NO_SUBSCRIPTION is rejected explicitly; any enum constant not listed leaves
			// subscription null, and the next line then throws NullPointerException.
			case NO_SUBSCRIPTION:
				throw new SubscriptionException("subscription not accepted for action");
		}
		// The subscription id reuses the request id of the triggering message, so the message must
		// be non-null.
		subscription.setId(subscriptionMessage.getRequestId());
		subscription.setSubscriptionMessage(subscriptionMessage);
		return subscription;
	}
}
