package com.ralmevio.eobject.core.model.enums;

/**
 * Represents the various types of EObjectAlert
 * 
 *
 */
public enum EObjectAlertType {
	/**
	 * Renaming a constant changes the text returned by name() and accepted by valueOf().
	 */
	PERIODIC, EVENT_DRIVEN, MANUAL
}
