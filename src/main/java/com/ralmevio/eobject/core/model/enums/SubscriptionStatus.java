package com.ralmevio.eobject.core.model.enums;

/**
 * The state in which a subscription can be taken.
 * 
 *
 */
public enum SubscriptionStatus {

	/**
	 * Renaming a constant changes the text returned by name() and accepted by valueOf().
	 */
	PENDING, ACTIVATED, DEACTIVATED, UNSUBSCRIBED
}
