/*
 * Supplies the CALL-specific handlers to the compiler, returning a fresh callDefiner and a fresh
 * callParser on each request.
 */
package com.taldevex.call;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

/**
 * Returns handlers for CALL command.
 */
public class callCompilerFactory extends compileDefaultFactory {

	public defInterface getDefiner() {
		return new callDefiner();
	}

	public parseInterface getParser() {
		return new callParser();
	}
}
