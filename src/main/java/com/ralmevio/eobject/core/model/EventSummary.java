package com.ralmevio.eobject.core.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Event summary for each subscriptions of a user
 */
public class EventSummary implements Serializable {

	/**
	 * Bump this when the serialized field layout changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Subscription
	 */
	private Subscription subscription;

	/**
	 * Last Event
	 */
	private Date lastEvent;

	/**
	 * Next Event
	 */
	private Date nextEvent;

	/**
	 * @uml.property name="subscriptionId"
	 */
	private String subscriptionId;

	/**
	 * Getter of the property <tt>lastEvent</tt>
	 * 
	 * @return Returns the lastEvent.
	 * @uml.property name="lastEvent"
	 */
	public Date getLastEvent() {
		return lastEvent;
	}

	/**
	 * Getter of the property <tt>nextEvent</tt>
	 * 
	 * @return Returns the nextEvent.
	 * @uml.property name="nextEvent"
	 */
	public Date getNextEvent() {
		return nextEvent;
	}

	/**
	 * Getter of the property <tt>subscription</tt>
	 * 
	 * @return Returns the subscription.
	 * @uml.property name="subscription"
	 */
	public Subscription getSubscription() {
		return subscription;
	}

	/**
	 * Returns the subscriptionId.
	 * 
	 * @return the subscriptionId
	 * @uml.property name="subscriptionId"
	 */
	public String getSubscriptionId() {
		return subscriptionId;
	}

	/**
	 * Setter of the property <tt>lastEvent</tt>
	 * 
	 * @param lastEvent
	 *            The lastEvent to set.
	 * 
	 * @uml.property name="lastEvent"
	 */
	public void setLastEvent(final Date lastEvent) {
		this.lastEvent = lastEvent;
	}

	/**
	 * Setter of the property <tt>nextEvent</tt>
	 * 
	 * @param nextEvent
	 *            The nextEvent to set.
	 * 
	 * @uml.property name="nextEvent"
	 */
	public void setNextEvent(final Date nextEvent) {
		this.nextEvent = nextEvent;
	}

	/**
	 * Setter of the property <tt>subscription</tt>
	 * 
	 * @param subscription
	 *            The subscription to set.
	 * 
	 * @uml.property name="subscription"
	 */
	public void setSubscription(final Subscription subscription) {
		this.subscription = subscription;
	}

	/**
	 * Sets the subscriptionId.
	 * 
	 * @param subscriptionId
	 *            the subscriptionId to set
	 * 
	 * @uml.property name="subscriptionId"
	 */
	public void setSubscriptionId(final String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder(100);
		strBuilder.append("EventSummary [subscription=");
		// Throws NullPointerException when subscription is null.
		strBuilder.append(subscription.getId());
		strBuilder.append(", lastEvent=");
		strBuilder.append(lastEvent);
		strBuilder.append(", nextEvent=");
		strBuilder.append(nextEvent);
		strBuilder.append("]");
		return strBuilder.toString();
	}

	/**
	 * Updates the subscriptionId.
	 */
	public void updateEventSummaryId() {
		// subscriptionId is a copy and does not follow later setSubscription calls; rerun this
		// after changing the subscription. With no subscription the previous id is kept.
		if (subscription != null) {
			setSubscriptionId(subscription.getId());
		}
	}

}
