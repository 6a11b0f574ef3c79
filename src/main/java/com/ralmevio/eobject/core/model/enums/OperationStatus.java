package com.ralmevio.eobject.core.model.enums;

/**
 * Allows the generation of relevant log entries They can help identify where
 * and why requests were refused
 * 
 *
 */
public enum OperationStatus {
	/**
	 * Renaming a constant changes the text returned by name() and accepted by valueOf().
	 */
	SUCCESS, FAIL, PARTIAL_SUCCESS
}
