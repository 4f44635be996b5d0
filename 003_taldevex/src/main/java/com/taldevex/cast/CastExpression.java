package com.taldevex.cast;

import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.CastableExpression;
import com.taldevex.exp.Expression;
import com.taldevex.tcheck.Deferrable;
import com.taldevex.tcheck.TypeChecker;

/**
 * Base class for casts between data types.
 */
public abstract class CastExpression extends CastableExpression 
implements Deferrable
{
	private TypeDescriptor2 definition = null;
	private Expression expression = null;

	/**
	 * retrieve expression
	 *
	 * @return the expression.
	 */
	public Expression getExpression()
	{
		return expression;
	}

	/**
	 * retrieve target type.
	 *
	 * @return the target type.
	 */
	public abstract int getTargetType();

	/**
	 * retrieve definition
	 *
	 * @return the type definition.
	 */
	public TypeDescriptor2 getDefinition()
	{
		return definition;
	}

	/**
	 * set definition
	 *
	 * @param definition the type definition
	 */
	public void setDefinition(TypeDescriptor2 definition)
	{
		this.definition = definition;
	}

	/**
	 * set expression; it also becomes child 0
	 *
	 * @param expression the expression
	 */
	public void setExpression(Expression expression)
	{
		// This keeps the field and child 0 in step. Setting only one of them would let
		// getExpression and the child tree disagree.
		this.expression = expression;
		setChild(0, this.expression);
	}

	/**
	 * create default implementation for type check.
	 *
	 * @return the type check state.
	 */
	public TypeChecker createState()
	{
		// The default state is ValueConverter. It gives the node an empty value of the target
		// type.
		return new ValueConverter();
	}

	/**
	 * retrieve width
	 *
	 * @return the width
	 */
	public abstract int getWidth();

	/**
	 * normalize literal: trims it and maps "true" and "false" to "1" and "0".
	 *
	 * @param literal the original literal
	 * @return the normalized literal
	 */
	protected String normalizeLiteral(String literal)
	{
		// A null literal throws NullPointerException here. Matching against "true" and "false" is
		// case-sensitive, so "TRUE" is only trimmed.
		String tmp = literal.trim();

		if (tmp.equals("true"))
			tmp = "1";
		else if (tmp.equals("false"))
			tmp = "0";

		return tmp;
	}	
}
