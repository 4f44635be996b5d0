package com.taldevex.revoke;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

/**
 * Provides access to the parser.
 *
 */
public class revokeCompilerFactory extends compileDefaultFactory
{
	/**
	 * Constructs a parser to parse a sql string.
	 * 
	 * @return a parser.
	 */
	public parseInterface getParser()
	{
    	// A new parser and definer are made on every call, so no parse state is shared between
    	// statements.
    	return new revokeParser();
	}

	/**
	 * returns the definer object.
	 * 
	 * @return the definer object.
	 */
	public defInterface getDefiner()
	{
    	return new revokeDefiner();
	}
}
