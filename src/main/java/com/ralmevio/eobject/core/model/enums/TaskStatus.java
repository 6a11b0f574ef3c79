package com.ralmevio.eobject.core.model.enums;

/**
 * Represents the status of the task
 * 
 *
 */
public enum TaskStatus {
	/**
	 * Renaming a constant changes the text returned by name() and accepted by valueOf().
	 */
	PENDING, FINISHED, IN_PROGRESS, CANCELED
}
