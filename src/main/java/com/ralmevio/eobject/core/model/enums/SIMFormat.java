package com.ralmevio.eobject.core.model.enums;

/**
 * Listing of SIM Card format possibilities.
 * 
 *
 */
public enum SIMFormat {
	/**
	 * Renaming a constant changes the text returned by name() and accepted by valueOf().
	 */
	FULL_SIZE, MINI_SIM, MICRO_SIM, NANO_SIM, EMBEDDED_SIM
}
