/*
 * Compiler factory for shutdown that overrides only the parser stage, returning a new
 * shutdownParser on each call and inheriting the rest.
 */
package com.taldevex.shutdown;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.compile.compileIFactory;
import com.taldevex.parse.parseInterface;

public class shutdownCompilerFactory extends compileDefaultFactory implements compileIFactory
{
	public shutdownCompilerFactory()
	{
		super();
	}
	
	public parseInterface getParser()
	{
		return(new shutdownParser());
	}
	
} // shutdownCompilerFactory
