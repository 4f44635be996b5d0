package com.taldevex.restore;

import com.taldevex.compile.BaseCompilerFactory;
import com.taldevex.compile.CompilerFactory;
import com.taldevex.parse.parseInterface;

/**
 * Restore Command Compiler. This compiler returns the parser for
 * parsing restore commands.
 * 
 */
public class RestoreCompiler extends BaseCompilerFactory implements CompilerFactory
{
	/**
	 * A new parser on every call, so parse state is never shared between commands.
	 */
	public parseInterface getParser()
	{
		return new RestoreParser();
	}
}
