/*
 * Column expression adding no behaviour; both constructors simply defer to ColumnExpression's.
 */
package com.taldevex.exp;

import com.taldevex.def.QualifiedName;

/**
 * a plain column expression.
 */
public class SimpleExpression extends ColumnExpression
{
	public SimpleExpression(QualifiedName qname)
	{	super(qname);		}

	public SimpleExpression()
	{
	}
}
