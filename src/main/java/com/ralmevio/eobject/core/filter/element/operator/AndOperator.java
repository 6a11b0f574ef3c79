/*
 * Conjunction node of the filter tree: it keeps its children, leaves or nested logic nodes, in a
 * HashSet and carries the fixed symbol " and ". Equality, hash and emptiness all follow that set,
 * and getElements hands out the live set, so callers add children straight into it.
 */
package com.ralmevio.eobject.core.filter.element.operator;

import com.ralmevio.eobject.core.filter.element.FilterEntity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class AndOperator implements LogicOperator, Serializable
{
	private static final long serialVersionUID = 1L;

	private String symbol;

	private Set<FilterEntity> elements;

	public AndOperator()
	{
		super();

		this.symbol = " and ";
		this.elements = new HashSet<FilterEntity>();
	}

	/**
	 * Equal only to another AndOperator with the same children, in any order, and the same symbol;
	 * an OrOperator with identical children is not equal because of the class check.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean res = true;

		if (this == obj)
		{
			res = true;
		}
		else if (obj == null)
		{
			res = false;
		}
		else if (getClass() != obj.getClass())
		{
			res = false;
		}
		else
		{
			AndOperator other = (AndOperator) obj;
			if (elements == null)
			{
				if (other.elements != null)
				{
					return false;
				}
			}
			else if (!elements.equals(other.elements))
			{
				return false;
			}
			if (symbol == null)
			{
				if (other.symbol != null)
				{
					res = false;
				}
			}
			else if (!symbol.equals(other.symbol))
			{
				res = false;
			}
		}

		return res;
	}

	@Override
	public Set<FilterEntity> getElements()
	{
		return this.elements;
	}

	@Override
	public String getSymbol()
	{
		return this.symbol;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((elements == null) ? 0 : elements.hashCode());
		result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
		return result;
	}

	/**
	 * Only the count of children matters: an AndOperator holding one empty Operation is not empty.
	 */
	@Override
	public boolean isEmpty()
	{
		return elements.isEmpty();
	}

	/**
	 * @param elements
	 *            the elements to set
	 */
	public void setElements(Set<FilterEntity> elements)
	{
		this.elements = elements;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("AndOperator [symbol=").append(this.symbol).append(", elements=").append(this.elements).append("]");

		return sb.toString();
	}
}
