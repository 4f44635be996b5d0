/*
 * Hands the compile framework a new ddbaseParser on each getParser call, so the statement deleting
 * a database gets its own parser.
 */
package com.taldevex.ddbase;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.parse.parseInterface;

public class ddbaseCompilerFactory extends compileDefaultFactory
{

	public parseInterface getParser()
	{
		return new ddbaseParser();
	}

}
