package com.taldevex.connect;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.parse.parseInterface;

/**
 * Parsing and compiling support.
 *
 */
public class ConnectSyntaxProvider extends DefaultCompiler {
// constructors
    /**
     * Creates an instance.
     */
    public ConnectSyntaxProvider() {
    }
	
// implementation of base class methods
    /**
	 * get the parse interface
	 *
	 * @return parser interface
	 */ 
    public parseInterface getParser() {
	// Each call returns a new parser, so no parse state carries over between statements.
	return new ConnectParser();
    }
} //end class ConnectSyntaxProvider
