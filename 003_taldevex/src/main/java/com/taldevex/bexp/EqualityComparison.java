/*
 * Gives the equal and not-equal comparisons one shared PlainExpression type checker.
 */
package com.taldevex.bexp;

import com.taldevex.tcheck.TypeChecker;

public abstract class EqualityComparison extends ComparisonBase
{
	private static TypeChecker typeChecker = new PlainExpression();
	
	public TypeChecker getTypeChecker()
	{
		return typeChecker;
	}
}
