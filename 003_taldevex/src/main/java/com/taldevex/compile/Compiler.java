/*
 * Supplies the phase objects that SqlCompiler fetches and runs in a fixed order for one statement.
 * DefaultCompiler returns a new standard object for every phase except the parser.
 */
package com.taldevex.compile;

import com.taldevex.def.Definition;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;
import com.taldevex.returnf.ReturnFieldsLoader;
import com.taldevex.select.Selector;
import com.taldevex.tcheck.Checker;
import com.taldevex.unisynccmds.Unisync;

public interface Compiler
{

	public Checker getChecker();

	public Preparable getExecutor();

	public Definition getDefinition();

	public parseInterface getParser();

	public Selector getSelector();

	public Unisync getUnisync();

	public ReturnFieldsLoader getReturnFlow();

}
