package com.taldevex.revoke;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

/**
* <P> The RevokeFactory knows how to create parsers and executors for
* REVOKE statements.
*
*
*/

public class RevokeFactory extends DefaultCompiler {

	// Create an executor for the REVOKE statement
	public Preparable getExecutor () {
		return new RevokeExecutor();
	}

	// Create a parser that knows how to parse REVOKE statements
	public parseInterface getParser () {
		return new RevokeParser();
	}
}
