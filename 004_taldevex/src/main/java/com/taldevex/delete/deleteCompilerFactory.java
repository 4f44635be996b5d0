package com.taldevex.delete;

import com.taldevex.compile.compileInsDelFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;
import com.taldevex.tcheck.tcheckAssignment;
import com.taldevex.tcheck.tcheckAssignmentInterface;

/**
 * Compiler factory for the DELETE statement.
 */

public class deleteCompilerFactory extends compileInsDelFactory {

	// //////////////////////////////////////////////////
	// interface methods
	// //////////////////////////////////////////////////

	/**
	 * Returns the assignment type checker.
	 */
	public tcheckAssignmentInterface getAssigner() {
		// Each getter returns a new instance, so nothing is shared between compilations.
		return new tcheckAssignment();
	}

	/**
	 * Returns the DELETE parser.
	 */
	public parseInterface getParser() {
		return new deleteParser();
	}

	/**
	 * Returns the DELETE definer.
	 */
	public defInterface getDefiner() {
		return new deleteDefiner();
	}
}
