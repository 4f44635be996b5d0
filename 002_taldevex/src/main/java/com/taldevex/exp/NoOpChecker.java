package com.taldevex.exp;

import com.taldevex.tcheck.Visitor;

/**
* Visitor that does nothing.
*
*/
public class NoOpChecker implements Visitor {
	/**
	 * Accepts any object, including null, and never throws.
	 */
	public void visit(Object b) {	}
}
