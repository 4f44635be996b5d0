package com.taldevex.exp;

import com.taldevex.tcheck.tcheckChecker;

/**
 * The literal type checker.
 */
public class expLiteralTypeChecker
	implements tcheckChecker {

	/** Literal expressions contain no atomic type information so
	 * this is empty function.
	 */
	public void typeCheck(Object o) { }
}
