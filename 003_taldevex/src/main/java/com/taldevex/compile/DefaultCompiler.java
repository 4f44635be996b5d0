package com.taldevex.compile;

import com.taldevex.def.Definition;
import com.taldevex.def.Preparable;
import com.taldevex.def.StandardDefinition;
import com.taldevex.def.StatementPreparer;
import com.taldevex.returnf.ReturnFieldsLoader;
import com.taldevex.select.Selector;
import com.taldevex.tcheck.Checker;
import com.taldevex.tcheck.StandardChecker;
import com.taldevex.unisynccmds.Unisync;

/**
 * Default phase objects; each getter returns a new instance per call.
 */
public abstract class DefaultCompiler implements Compiler
{

	/**
	 * Returns the type checker phase.
	 */
	public Checker getChecker()
	{
		return new StandardChecker();
	}


	/**
	 * Returns the preparation phase.
	 */
	public Preparable getExecutor()
	{
		// SqlCompiler casts this result to StatementPreparer, so overrides must return that type.
		return new StatementPreparer();
	}


	/**
	 * Returns the definition phase.
	 */
	public Definition getDefinition()
	{
		return new StandardDefinition();
	}


	/**
	 * Returns the select phase.
	 */
	public Selector getSelector()
	{
		return new Selector();
	}


	/**
	 * Returns the unisync phase.
	 */
	public Unisync getUnisync()
	{
		return new Unisync();
	}


	public ReturnFieldsLoader getReturnFlow()
	{
		return new ReturnFieldsLoader();
	}

}
