/*
 * Turns SQL text into a compiled CachedCommand through a fixed pipeline over one CompileState.
 * parseSQLType picks a CompilerFactory from that state, the factory's parser fills in the command,
 * and then the analyzer and checker run. The command tree is then visited, passed to an
 * id-specific handler, optimized or checked for session blocking, given cascade planning, and
 * finally planned. The command is read from the state only after parsing, and finishCommand runs
 * after the handlers and before the planner.
 */
package com.taldevex.compile;

import com.taldevex.collxn.collxnICollection;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.CachedCommand;
import com.taldevex.command.QueryCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.Planner;
import com.taldevex.def.QueryScope;
import com.taldevex.def.StatementCompiler;
import com.taldevex.exclude.excludeList;
import com.taldevex.optimizer.PlanOptimizer;
import com.taldevex.optimizer.PlanProvider;
import com.taldevex.parse.parseSQLType;
import com.taldevex.query.QueryExpression2;
import com.taldevex.ri.RiCascadePlanner;
import com.taldevex.session.sessionManager;
import com.taldevex.setcmd.SetCommand;
import com.taldevex.tcheck.ArgsProvider;
import com.taldevex.tcheck.EnumerableSource;
import com.taldevex.tcheck.VisitorProvider;
import com.taldevex.unisynccmds.SyncRowSetCommand;

/**
 * A class for parsing, checking and optimizing SQL commands.
 *
 *
 */
public class StatementExecutor {
private String sqlText;
/**
 * Once visitObject sets this, it stays true for this executor's lifetime, including later
 * compiles, and it stops visitors from running on QueryExpression2 objects.
 */
private boolean unisyncSeen = false;

public StatementExecutor(String text)
{
  sqlText = text;
}

/**
 * Compiles a command from the SQL text.
 * @return the compiled command
 * @throws dbexcpException
 */
public CachedCommand compile() throws dbexcpException
{
  // No enclosing scope is given, and the security check is not skipped.
  return compileWith(null, false);
}

public CachedCommand compileWith(QueryScope currScope, boolean skipSecurityCheck) throws dbexcpException
{
  CompileState param = new CompileState(sqlText);
  if (currScope != null)
  {
    // Aliases from the enclosing scope are copied into the fresh bindings before parsing.
    param.getParams().copyAliasesFrom(currScope);
  }
  CompilerFactory helper = new parseSQLType().getCompilerFactory(param);
  helper.getParser().parse(param);
  CachedCommand newCommand = param.getCommand();
  StatementCompiler analyzer = (StatementCompiler) helper.getAnalyzer();
  analyzer.setSkipSecurityCheck(skipSecurityCheck);
  analyzer.compile(param);
  helper.getChecker().checkCommand(param);
  visitObject(newCommand);
  // Only command ids 31, 1 and 25 get an extra handler; other ids go straight to finishCommand.
  if (newCommand.getCommandId() == 31)
  {
    helper.getSyncHandler().collect(param);
  }
  else if(newCommand.getCommandId() == 1)
  {
    helper.getSelector().process(param);
  }
  else if(newCommand.getCommandId() == 25)
  {
    helper.getReturnHandler().process(param);
  }
  finishCommand(newCommand);
  Planner planner = helper.getPlanner();
  planner.plan(param);
  return newCommand;
}

private void finishCommand(CachedCommand newCommand) throws dbexcpException
{
  // PlanProvider commands are optimized with the SQL text as the tag, which is cleared afterwards;
  // all other commands are checked against session attribute 1 instead.
  if(newCommand instanceof PlanProvider) {
    PlanOptimizer optimizer = new PlanOptimizer();
    optimizer.setCommand(newCommand);
    if(newCommand instanceof QueryCommand)
    {
      optimizer.setQueryInfo(((QueryCommand) newCommand).getQueryInfo());
    }
    optimizer.setTag(sqlText);
    optimizer.optimize((PlanProvider) newCommand);
    optimizer.setTag(null);
  } else {
    sessionManager.getSessionManager();
    Boolean blocked = (Boolean) sessionManager.getCurrentSession().getAttribute(1);
    // A null attribute counts as not blocked; a TRUE value rejects every non-SetCommand with
    // 25010.
    if (blocked != null && blocked.booleanValue() &&
        !(newCommand instanceof SetCommand))
    {
      throw new dbexcpException(25010);
    }
  }
  // Cascade planning applies to query commands except ids 27 and 32.
  if(newCommand instanceof QueryCommand &&
     newCommand.getCommandId() != 27 &&
     newCommand.getCommandId() != 32)
    new RiCascadePlanner().planCascades((QueryCommand)newCommand);
}

/**
 * Walks the object depth-first: collections, args and enumerable sources are visited before the
 * object's own visitor, and an object that implements several of these interfaces is walked once
 * per interface.
 */
public void visitObject(Object obj) throws dbexcpException
{
  if(!excludeList.getExcludeList().isClassExcluded("unisynccmdsCommand") && obj instanceof SyncRowSetCommand)
  {
    unisyncSeen = true;
  }
  if(obj instanceof collxnICollection)
  {
    visitEnumerator(((collxnICollection) obj).elements());
  }
  if(obj instanceof ArgsProvider)
  {
    Object args[] = ((ArgsProvider) obj).getArgs();
    for(int i = 0; i < args.length; i++)
    {
      visitObject(args[i]);
    }
  }
  if(obj instanceof EnumerableSource)
  {
    visitEnumerator(((EnumerableSource) obj).elements());
  }
  if(obj instanceof VisitorProvider &&
     !(unisyncSeen && obj instanceof QueryExpression2))
  {
    ((VisitorProvider) obj).getVisitor().visit(obj);
  }
}

private void visitEnumerator(collxnIEnumerator e) throws dbexcpException
{
  while(e.hasMoreElements())
  {
    visitObject(e.nextElement());
  }
}

}
