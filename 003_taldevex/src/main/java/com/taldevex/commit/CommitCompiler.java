/*
 * Keeps every default compile phase and supplies a new CommitParser on each getParser call.
 */
package com.taldevex.commit;

import com.taldevex.compile.Compiler;
import com.taldevex.compile.DefaultCompiler;
import com.taldevex.parse.parseInterface;

public class CommitCompiler extends DefaultCompiler
	implements Compiler

{

	public CommitCompiler()
	{
	}


	public parseInterface getParser()
	{
		return new CommitParser();
	}

}
