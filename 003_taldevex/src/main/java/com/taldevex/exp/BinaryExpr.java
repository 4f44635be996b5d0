package com.taldevex.exp;

/**
 * Base implementation for a binary expressions
 */

public abstract class BinaryExpr extends CompositeExpression
{
	/**
	 * Fixed at two, so subclasses may read childAt(0) and childAt(1) without a bounds check.
	 */
	public int childCount()
	{
		return 2;
	}
}
