/*
 * Compiler unit for DROP ROUTINE that supplies a RoutineParser to build the command and a
 * RoutineExecutor to prepare it.
 */
package com.taldevex.droutine;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

/**
 * DROP ROUTINE Language Unit
 *
 */

public class RoutineDdl extends DefaultCompiler
{
	public Preparable getExecutor()
	{
		return new RoutineExecutor();
	}

	public parseInterface getParser()
	{
		return new RoutineParser();
	}
}
