/*
 * Branch node of the filter tree: a set of child entities joined by one symbol.
 */
package com.ralmevio.eobject.core.filter.element.operator;

import com.ralmevio.eobject.core.filter.element.FilterEntity;

import java.util.Set;

public interface LogicOperator extends FilterEntity
{

	public Set<FilterEntity> getElements();

	public String getSymbol();
}
