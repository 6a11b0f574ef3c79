package com.ralmevio.eobject.core.model.enums;

/**
 * This Enum represents the mode of communication between an eObject and an end
 * point
 * 
 *
 */
public enum CommunicationType {
	/**
	 * Renaming a constant changes the text returned by name() and accepted by valueOf().
	 */
	POLLING, LONG_POLLING, DIRECT
}
