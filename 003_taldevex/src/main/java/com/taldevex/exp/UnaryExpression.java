package com.taldevex.exp;

/**
 * a unary expression node has one child.
 */
public abstract class UnaryExpression extends CompositeExpression
{
	/**
	 * A unary node always reports exactly one child.
	 */
	public int childCount()
	{	return 1;	}
}
