package com.taldevex.croutine;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

/**
 * Compiler support for routine definitions.
 *
 */
public class RoutineDefinitionProvider extends DefaultCompiler {
// constructors
/**
 * Creates an instance.
 */
public RoutineDefinitionProvider() {
}

// implementation of base class methods
/**
 * Get the preparable
 *
 * @return preparable object
 */
public Preparable getExecutor() {
	// Each call returns a new action to pair with the parser below.
	return new CreateRoutineAction();
}
/**
 * get the parse interface
 *
 * @return parser interface
 */ 
public parseInterface getParser() {
	// Each call returns a fresh parser, so parse state never crosses statements.
	return new CreateRoutineParser();
}

} //end class RoutineDefinitionProvider
