/*
 * Gives default implementations of every CompilerFactory method except getParser, each returning a
 * new object on every call. Concrete factories therefore only need to supply a parser and override
 * what differs, as AbstractPlanningCompiler does for the planner.
 */
package com.taldevex.compile;

import com.taldevex.def.Compilable;
import com.taldevex.def.Operation;
import com.taldevex.def.Planner;
import com.taldevex.def.StatementCompiler;
import com.taldevex.returnf.ReturnHandler;
import com.taldevex.select.SelectHandler;
import com.taldevex.tcheck.CommandVisitor;
import com.taldevex.tcheck.CommandVisitorAdapter;
import com.taldevex.unisynccmds.UnisyncRowCollector;

/**
 * Produces various type-specific objects for compiling.
 */
public abstract class BaseCompilerFactory implements CompilerFactory {
/**
 * compileWith calls each getter once per compile, so fresh instances keep compilations from
 * sharing state.
 */
public CommandVisitor getChecker()
{
  return new CommandVisitorAdapter();
}

public Compilable getAnalyzer()
{
  return new StatementCompiler();
}

public Planner getPlanner()
{
  return new Operation();
}

public SelectHandler getSelector()
{
  return new SelectHandler();
}

public UnisyncRowCollector getSyncHandler()
{
  return new UnisyncRowCollector();
}

public ReturnHandler getReturnHandler()
{
  return new ReturnHandler();
}

}
