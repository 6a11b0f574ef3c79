package com.ralmevio.eobject.core.model.enums;

/**
 * Allows the generation of relevant log entries They help identify where and
 * why requests were refused
 * 
 *
 */
public enum OperationType {
	/**
	 * Renaming a constant changes the text returned by name() and accepted by valueOf(), including
	 * in log entries.
	 */
	PROVISION, PREPROVISION, IMPORT, CREATE, UPDATE, ACTIVATE, DEACTIVATE, DELETE, REMOVE, DISABLE, UPGRADE
}
