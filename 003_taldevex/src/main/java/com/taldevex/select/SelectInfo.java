/*
 * Pairs SELECT statements with a new SelectExecutor for preparation and a new SelectParser for
 * parsing, one of each per call.
 */
package com.taldevex.select;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

public class SelectInfo extends DefaultCompiler {
	public Preparable getExecutor() {
		return new SelectExecutor();
	}

	public parseInterface getParser() {
		return new SelectParser();
	}
}
