/*
 * Shared logic for two-operand comparisons. Subclasses supply the name index, the opcode and how a
 * compareTo result maps to true or false. This class evaluates the comparison, tests two
 * comparisons for equivalence, prints them and builds negations. When the node opens, the two
 * children's results are compared once and the boolean is stored in this node's own result value.
 */
package com.taldevex.bexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.SqlValue;
import com.taldevex.datatype.ValueSource;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.BinaryExpr;
import com.taldevex.exp.CompositeExpression;
import com.taldevex.exp.Expression;
import com.taldevex.tcheck.TypeChecker;

public abstract class ComparisonBase extends BinaryExpr
implements ConditionNode, OperatorNames, SqlValue
{
	/**
	 * One checker is shared by every instance; EqualityComparison and OrderComparison override
	 * getTypeChecker with their own.
	 */
	private static TypeChecker typeChecker = new BinaryExpression();
	
	public abstract int getOpCode();
	
	public TypeChecker getTypeChecker()
	{
		return typeChecker;
	}
	
	public String toString()
	{
	    // Prints the operator name found in OperatorNames.NAMES at getNameIndex, followed by the
	    // base text.
	    return new StringBuffer().append(OperatorNames.NAMES[getNameIndex()]).append(super.toString()).toString();
	}
	
	/**
	 * Two comparisons match when they are the same object, or when they share a name index and
	 * have pairwise equivalent children. Example: for name index 1, a = b also matches b = a.
	 */
	public boolean isEquivalentTo(ComparisonBase compExpr)
	throws dbexcpException
	{
		if (this == compExpr)
		{
			return true;
		}
		
		if (getNameIndex() != compExpr.getNameIndex())
		{
			return false;
		}
		
		if (
		(CompositeExpression.equivalent(childAt(0),
		compExpr.childAt(0))) &&
		(CompositeExpression.equivalent(childAt(1),
		compExpr.childAt(1)))
        )
		{
			return true;
		}
		
		// for equality, crossed children are allowed
		if (getNameIndex() == 1)
		{
			if (
			(CompositeExpression.equivalent(childAt(0),
			compExpr.childAt(1))) &&
			(CompositeExpression.equivalent(childAt(1),
			compExpr.childAt(0)))
            )
			{
				return true;
			}
		}

		return false;
	}
	
	protected void onOpen()
	throws dbexcpException
	{
		ValueSource leftSrc = childAt(0).getResult();
		ValueSource rightSrc = childAt(1).getResult();
		BooleanValue boolResult = (BooleanValue) getResult();
		
		// If either operand is null, the result is set to null without comparing, so no comparison
		// is true for a null operand.
		if (leftSrc.isNull() || rightSrc.isNull())
		{
			boolResult.setBufferNull(true);
			return;
		}
		
		// Each operand's collator is pushed into its buffer before compareTo, so string
		// comparisons follow that collation.
		if (leftSrc.getCollator() != null)
		{
			leftSrc.getBuffer().setCollator(leftSrc.getCollator());
		}
		
		if (rightSrc.getCollator() != null)
		{
			rightSrc.getBuffer().setCollator(rightSrc.getCollator());
		}
		
		// Example: left 3 and right 5 give a negative comparison; LessThanExpression maps that to
		// true and GreaterThanExpression maps it to false.
		boolResult.setBoolean(matchesCompare(leftSrc.compareTo(rightSrc)));
	}
	
	/**
	 * Gives compExpr this node's result object, its result mode and the same child expressions;
	 * the negate methods rely on this to build the opposite comparison.
	 */
	protected ConditionNode copyOperandsTo(ComparisonBase compExpr)
	throws dbexcpException
	{
		compExpr.setResult(getResult());
		compExpr.setResultMode(getResultMode());
		
		collxnIEnumerator iter = childEnumerator();
		
		while (iter.hasMoreElements())
		{
			compExpr.addChild((Expression) iter.nextElement());
		}
		
		return compExpr;
	}
	
	/**
	 * Wraps this node, unchanged, in a NotOperator.
	 */
	protected ConditionNode toNullable()
	throws dbexcpException
	{
		NotOperator negation = new NotOperator();
		negation.addChild(this);
		
		return negation;
	}
	
	protected abstract boolean matchesCompare(int comparison);

	public abstract int getNameIndex();
}
