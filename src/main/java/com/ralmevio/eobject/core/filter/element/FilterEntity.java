/*
 * Common type of filter nodes, each reporting whether it holds nothing.
 */
package com.ralmevio.eobject.core.filter.element;

public interface FilterEntity
{
	public boolean isEmpty();
}
