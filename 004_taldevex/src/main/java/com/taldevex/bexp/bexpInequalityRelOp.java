package com.taldevex.bexp;

import com.taldevex.tcheck.tcheckChecker;

/**
 * Base for <, <=, > and >=, sharing one inequality type checker.
 */
public abstract class bexpInequalityRelOp extends bexpPredicate
{

// Type checker for the Inequality relational operator
private static tcheckChecker bexpInequalityTypeChecker = new bexpInequalityTypeChecker();

public tcheckChecker getTypeChecker()
{
	return (bexpInequalityTypeChecker);
}

}
