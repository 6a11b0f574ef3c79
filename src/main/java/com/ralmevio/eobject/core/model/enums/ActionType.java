package com.ralmevio.eobject.core.model.enums;

/**
 * Represents the type of the action
 * 
 *
 */
public enum ActionType {
	/**
	 * Renaming a constant changes the text returned by name() and accepted by valueOf().
	 */
	CONTROL, EVENT
}
