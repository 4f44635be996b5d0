/*
 * Supplies a new LockTableParser and a new LockTableDefinition on each call, pairing the
 * lock-table statement's parsing with its compile-time checks.
 */
package com.taldevex.lockTabCmd;

import com.taldevex.compile.BaseCompilerFactory;
import com.taldevex.def.Compilable;
import com.taldevex.parse.parseInterface;

public class LockTableCompilerFactory extends BaseCompilerFactory
{
	public parseInterface getParser()
	{
		return new LockTableParser();
	}

	public Compilable getAnalyzer()
	{
		return new LockTableDefinition();
	}
}
