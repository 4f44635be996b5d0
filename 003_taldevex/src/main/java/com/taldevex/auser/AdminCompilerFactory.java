package com.taldevex.auser;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

/**
 * User Factory for creating a compiler object.
 */
public class AdminCompilerFactory extends DefaultCompiler {

/**
 * Returns the parser needed for parsing the user's statement.
 *
 * @return AdminParser - The parser needed for parsing 
 *						 the user's statement.
 */
public parseInterface getParser() {
	return new AdminParser();
}

/**
 * Returns the executor need to prepare this users statement.
 *
 * @return Preparable - the object which prepares the statement.
 */
public Preparable getExecutor() {
	// Pairs the admin parser with the authorization check, so every statement parsed here is
	// vetted in prepare before it executes.
	return new AdminAuthorizationCheck();
}

}
