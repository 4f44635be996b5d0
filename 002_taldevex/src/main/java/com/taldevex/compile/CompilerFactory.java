/*
 * Declares the per-statement-type objects that StatementExecutor.compileWith needs: a parser,
 * analyzer, checker and planner, plus the select, sync and return handlers it picks by command id.
 */
package com.taldevex.compile;

import com.taldevex.def.Compilable;
import com.taldevex.def.Planner;
import com.taldevex.parse.parseInterface;
import com.taldevex.returnf.ReturnHandler;
import com.taldevex.select.SelectHandler;
import com.taldevex.tcheck.CommandVisitor;
import com.taldevex.unisynccmds.UnisyncRowCollector;

/**
 * Produces various type-specific objects for compiling.
 *
 */
public interface CompilerFactory {
public parseInterface getParser();

public Compilable getAnalyzer();

public CommandVisitor getChecker();

public Planner getPlanner();

public SelectHandler getSelector();

public UnisyncRowCollector getSyncHandler();

public ReturnHandler getReturnHandler();

}
