package com.taldevex.exp;

import com.taldevex.tcheck.TypeChecker;

public class NoOpPrepare implements TypeChecker {

	/**
	 * Does nothing for any argument, including null.
	 */
	public void a(Object o) {
		//just do a no-op
	}

}
