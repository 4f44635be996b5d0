package com.taldevex.exp;

import com.taldevex.tcheck.tcheckChecker;

/**
 * The null type checker.
 */
public class expNullTypeChecker
	implements tcheckChecker {

	/** Null expressions posess no type knowledge so this is left empty. */
	public void typeCheck(Object o) {}
}
