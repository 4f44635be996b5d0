package com.taldevex.bexp;

import com.taldevex.tcheck.tcheckChecker;

/**
 * Base for = and <> comparisons, sharing one equality type checker.
 */
public abstract class bexpEqualityRelOp extends bexpPredicate
{

// Type checker for the equality relational operator
private static tcheckChecker bexpEqualityTypeChecker = new bexpEqualityTypeChecker();

public tcheckChecker getTypeChecker()
{
	return (bexpEqualityTypeChecker);
}

}
