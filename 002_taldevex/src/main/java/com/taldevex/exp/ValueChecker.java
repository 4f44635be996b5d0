package com.taldevex.exp;

import com.taldevex.tcheck.Visitor;

/**
* Visitor that does nothing.
*
*/
public class ValueChecker implements Visitor {
	/**
	 * Accepts any object, including null, and never throws.
	 */
	public void visit(Object obj) {
		// nothing
	}
}
