package com.taldevex.cdbase;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.parse.parseInterface;

/**
 * Compiler factory for the CREATE DATABASE command.
 */
public class cdbaseCompilerFactory extends compileDefaultFactory
{

	/**
	 * Supplies a cdbaseParser, which builds a cdbaseCommand for this statement.
	 */
	public parseInterface getParser()
	{
		return new cdbaseParser();
	}

}
