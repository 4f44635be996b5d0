/*
 * A TypeChecker whose check does nothing, so it accepts any argument, including null.
 */
package com.taldevex.exp;

import com.taldevex.tcheck.TypeChecker;

public class NoOpChecker implements TypeChecker {

	public void a(Object o) {
	}

}
