/*
 * Gives the four ordering comparisons one shared OperandTypeCheck instance.
 */
package com.taldevex.bexp;

import com.taldevex.tcheck.TypeChecker;

public abstract class OrderComparison extends ComparisonBase
{
	private static TypeChecker typeChecker = new OperandTypeCheck();
	
	public TypeChecker getTypeChecker()
	{
		return typeChecker;
	}
}
