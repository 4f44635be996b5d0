package com.taldevex.insert;

import com.taldevex.compile.compileInsDelFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;
import com.taldevex.tcheck.tcheckAssignment;
import com.taldevex.tcheck.tcheckAssignmentInterface;

/**
 * Factory for creating various compilation objects  for INSERT
 * statement.
 */
public class insertCompilerFactory extends compileInsDelFactory {

	/**
	 * Returns the real definer for this statement
	 */
	public defInterface getDefiner() {
		// Each call builds a new object, so compilations never share a definer, parser or
		// assigner.
		return new insertDefiner();
	}

	/**
	 * Returns the real parser for this statement
	 */
	public parseInterface getParser() {
		return new insertParser();
	}

	/**
	 * Returns the real type assigner for this statement
	 */
	public tcheckAssignmentInterface getAssigner() {
		return new tcheckAssignment();
	}
}
