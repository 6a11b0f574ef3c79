package com.ralmevio.eobject.core.model.enums;

/**
 * Represents the various types of task
 * 
 *
 */
public enum TaskType {
	/**
	 * Renaming a constant changes the text returned by name() and accepted by valueOf().
	 */
	SINGLE_REQUEST, COLLECTION_REQUEST, SINGLE_SUBSCRIPTION, COLLECTION_SUBSCRIPTION, RENEWAL
}
