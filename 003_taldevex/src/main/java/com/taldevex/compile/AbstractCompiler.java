package com.taldevex.compile;

import com.taldevex.def.DefaultDefinition;
import com.taldevex.def.Definition;

public abstract class AbstractCompiler extends DefaultCompiler
{

	/**
	 * Returns a DefaultDefinition for the definition phase.
	 */
	public Definition getDefinition()
	{
		// Overrides the StandardDefinition that DefaultCompiler supplies.
		return new DefaultDefinition();
	}
}
