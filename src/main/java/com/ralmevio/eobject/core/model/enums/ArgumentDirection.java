package com.ralmevio.eobject.core.model.enums;

/**
 * Represents the direction of the argument
 * 
 *
 */
public enum ArgumentDirection {
	/**
	 * Renaming a constant changes the text returned by name() and accepted by valueOf().
	 */
	IN, OUT
}
