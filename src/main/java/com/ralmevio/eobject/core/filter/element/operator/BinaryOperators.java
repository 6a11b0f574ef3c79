/*
 * Comparison operators a filter Operation can use, each tied to its textual symbol.
 */
package com.ralmevio.eobject.core.filter.element.operator;

public enum BinaryOperators
{
	EQ("="),
	LT("<"),
	GT(">"),
	LE("<="),
	GE(">=");

	/**
	 * Exact, case-sensitive match on symbol; null or "=<" return false.
	 */
	public static boolean hasSymbol(String symbol)
	{
		boolean res = false;
		for (BinaryOperators bo : BinaryOperators.values())
		{
			if (bo.getSymbol().equals(symbol))
			{
				res = true;
				break;
			}
		}

		return res;
	}

	private String symbol;

	private BinaryOperators(String symbol)
	{
		this.symbol = symbol;
	}

	public String getSymbol()
	{
		return this.symbol;
	}
}
