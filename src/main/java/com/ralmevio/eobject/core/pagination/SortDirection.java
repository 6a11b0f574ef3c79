package com.ralmevio.eobject.core.pagination;

/**
 * Direction in which paginated results are sorted
 * 
 *
 */
public enum SortDirection {
	/**
	 * Renaming a constant changes the text returned by name() and accepted by valueOf().
	 */
	ASC, DESC
}
