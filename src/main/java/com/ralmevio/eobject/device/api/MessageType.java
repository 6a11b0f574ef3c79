package com.ralmevio.eobject.device.api;

/**
 * Type of a message exchanged between the platform and a device.
 */
public enum MessageType {
	/**
	 * createResponse sets RESPONSE, and SendEventAction switches its copy to EVENT.
	 */
	REQUEST, RESPONSE, EVENT, SUBSCRIPTION, UNSUBSCRIPTION, RENEWAL
}
