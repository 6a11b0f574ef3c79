package com.ralmevio.eobject.core.pagination;

/**
 * This enumeration defines the different tables that requires pagination and
 * filtering functionalities
 * 
 *
 */
public enum PaginationTables {
	/**
	 * Renaming a constant changes the text returned by name() and accepted by valueOf().
	 */
	GATEWAY, PLATFORM_LOGS, SUBSCRIPTIONS, MONITORED_TASKS, EVENTS, COMPANIES, USERS, COLLECTION, SIM
}
