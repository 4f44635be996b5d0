/*
 * Common base for AND and OR: both share one static type checker and build their negation by
 * negating every operand into a new operator.
 */
package com.taldevex.bexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expBinaryOperator;
import com.taldevex.exp.expInterface;
import com.taldevex.tcheck.tcheckChecker;

public abstract class bexpBoolOp extends expBinaryOperator 
	implements bexpInterface
{

// Type checker for this bexpression
private static tcheckChecker bexpBoolOpTypeChecker = new bexpBoolOpTypeChecker();

public bexpBoolOp()
{
}

public tcheckChecker getTypeChecker()
{
	return (bexpBoolOpTypeChecker);
}

public abstract bexpInterface not()
	throws dbexcpException;

/**
 * Each operand must be a bexpInterface; its own not() is called, so negation recurses down the
 * whole tree before new_operator is returned.
 */
protected bexpInterface generateNot(bexpInterface new_operator)
	throws dbexcpException
{
	expInterface operand = null;
	collxnIEnumerator operands = null;

	operands = elements();

	while (operands.hasMoreElements())
	{
		operand = (expInterface)(operands.nextElement());
		new_operator.addOperand(((bexpInterface)(operand)).not());
	}

	return (new_operator);
}

}
