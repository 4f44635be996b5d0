package com.taldevex.crole;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

/**
 * Compiler support for role definitions.
 *
 */
public class RoleDefinitionProvider extends DefaultCompiler {
// constructors
/**
 * Creates an instance.
 */
public RoleDefinitionProvider() {
}

// implementation of base class methods
/**
 * Get the preparable
 *
 * @return preparable object
 */
public Preparable getExecutor() {
    // Each call returns a new action to pair with a parser from getParser.
    return new CreateRoleAction();
}

/**
 * get the parse interface
 *
 * @return parser interface
 */ 
public parseInterface getParser() {
    // Each call returns a fresh parser, so no parse state is shared.
    return new CreateRoleParser();
}

} //end class RoleDefinitionProvider
