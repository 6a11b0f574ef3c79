/*
 * Holds one comparison of a filter as three strings: two operands around an operator. It is the
 * leaf of the filter tree, beside the and/or nodes. Equality and hash both use all three fields,
 * so an Operation can sit in the HashSet of a logic node.
 */
package com.ralmevio.eobject.core.filter.element;

import java.io.Serializable;

public class Operation implements FilterEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String arg1;
	private String operator;
	private String arg2;

	/**
	 * Two Operations are equal when arg1, arg2 and operator each match, with two nulls counting as
	 * a match; a different class, even a subclass, is never equal.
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
			Operation other = (Operation) obj;
			if (arg1 == null)
			{
				if (other.arg1 != null)
				{
					return false;
				}
			}
			else if (!arg1.equals(other.arg1))
			{
				return false;
			}
			if (arg2 == null)
			{
				if (other.arg2 != null)
				{
					return false;
				}
			}
			else if (!arg2.equals(other.arg2))
			{
				return false;
			}
			if (operator == null)
			{
				if (other.operator != null)
				{
					res = false;
				}
			}
			else if (!operator.equals(other.operator))
			{
				res = false;
			}
		}

		return res;
	}

	/**
	 * @return the arg1
	 */
	public String getArg1()
	{
		return this.arg1;
	}

	/**
	 * @return the arg2
	 */
	public String getArg2()
	{
		return this.arg2;
	}

	/**
	 * @return the operator
	 */
	public String getOperator()
	{
		return this.operator;
	}

	/**
	 * Mixes the same three fields as equals, so changing any of them after the Operation is added
	 * to a HashSet leaves it under its old hash, and the set no longer finds it.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((arg1 == null) ? 0 : arg1.hashCode());
		result = prime * result + ((arg2 == null) ? 0 : arg2.hashCode());
		result = prime * result + ((operator == null) ? 0 : operator.hashCode());
		return result;
	}

	/**
	 * Null and "" count alike: an Operation with arg1 "" and the others null is empty, while one
	 * with only operator "=" set is not.
	 */
	@Override
	public boolean isEmpty()
	{
		return (arg1 == null || arg1.isEmpty()) && (operator == null || operator.isEmpty()) && (arg2 == null || arg2.isEmpty());
	}

	/**
	 * @param arg1
	 *            the arg1 to set
	 */
	public void setArg1(String arg1)
	{
		this.arg1 = arg1;
	}

	/**
	 * @param arg2
	 *            the arg2 to set
	 */
	public void setArg2(String arg2)
	{
		this.arg2 = arg2;
	}

	/**
	 * @param operator
	 *            the operator to set
	 */
	public void setOperator(String operator)
	{
		this.operator = operator;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Operation [arg1=").append(this.arg1).append(", operator=").append(this.operator).append(", arg2=").append(this.arg2)
				.append("]");

		return sb.toString();
	}

}
