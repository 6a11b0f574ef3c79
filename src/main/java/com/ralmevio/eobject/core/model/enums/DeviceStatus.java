package com.ralmevio.eobject.core.model.enums;

/**
 * Enumeration of the different types of states of the endDevices
 * 
 *
 */
public enum DeviceStatus {
	/**
	 * Renaming a constant changes the text returned by name() and accepted by valueOf().
	 */
	ACTIVE, INACTIVE, PROVISIONED, PREPROVISIONED, DISABLED, DELETED, UPGRADING
}
