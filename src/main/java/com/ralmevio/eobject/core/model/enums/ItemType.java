package com.ralmevio.eobject.core.model.enums;

/**
 * Short enumeration providing different type item available from eObjects
 * 
 *
 */
public enum ItemType {
	/**
	 * Renaming a constant changes the text returned by name() and accepted by valueOf().
	 */
	GATEWAY, ENDDEVICE, COMPANY, USER, SIM
}
