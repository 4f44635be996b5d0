package com.taldevex.exp;

import com.taldevex.tcheck.tcheckChecker;

/**
 * The marker type checker.
 */
public class expMarkerTypeChecker
	implements tcheckChecker {

	/** Marker expressions contain no atomic type information so
	 * this is empty function.
	 */
	public void typeCheck(Object o) { }
}
