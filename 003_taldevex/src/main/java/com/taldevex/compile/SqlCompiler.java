/*
 * Compiles one SQL string into a Command by running phases in a fixed order. The compiler that
 * parseSQLType picks parses the string, the executor prepares it, the checker type-checks it, and
 * visit walks the command tree. A phase chosen by command id then runs, post-processing applies
 * session and nesting rules, and the definition phase runs last. Every phase works on the same
 * ParseContext, so each one sees what the earlier ones stored there.
 */
package com.taldevex.compile;

import com.taldevex.collxn.collxnICollection;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.Command;
import com.taldevex.command.ConstraintCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ResolutionScope;
import com.taldevex.def.StatementPreparer;
import com.taldevex.exclude.excludeList;
import com.taldevex.optmzr.Optimizable;
import com.taldevex.optmzr.Query;
import com.taldevex.parse.parseSQLType;
import com.taldevex.qexp.ExemptStatement;
import com.taldevex.ri.SetNestingBuilder;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.setcmd.SetStatement;
import com.taldevex.tcheck.ClauseTracker;
import com.taldevex.tcheck.CompileNode;
import com.taldevex.tcheck.TypeChecked;
import com.taldevex.unisynccmds.JournalReadCommand;

public class SqlCompiler
{

	//	- fields

	private String sql;
	/**
	 * Set to true once a JournalReadCommand is visited and never reset afterwards, so it also
	 * affects later visits on this instance.
	 */
	private boolean unisyncFlag = false;


	//	- constructors

	public SqlCompiler(String sql)
	{
		this.sql = sql;
	}


	//	- helpers

	/**
	 * Compiles a string representation of a SQL statement into
	 * a Command object.
	 *
	 * @return	A Command object for the given SQL string
	 *
	 * @exception dbexcpException dbexcp
	 */
	public Command compileSql()
		throws dbexcpException
	{
		return compileWithParams( null, false);
	}


	/**
	 * Compiles the SQL string, copying aliases from the given scope
	 * when it is not null.
	 */
	public Command compileWithParams( ResolutionScope state, boolean sysGenerated)
		throws dbexcpException
	{

		// preliminaries
		ParseContext context = new ParseContext( sql );
		// Only aliases are taken from the caller's scope.
		if (state != null)
			context.getState().copyAliasesFrom( state );


		// parse
		Compiler compiler = new parseSQLType().compile( context );
		compiler.getParser().parse( context );
		Command command = context.getCommand();


		// prepare
		StatementPreparer preparer = (StatementPreparer) compiler.getExecutor();
		// sysGenerated is passed on as the security-bypass flag. The cast holds for
		// DefaultCompiler subclasses, whose executor is a StatementPreparer.
		preparer.setSecurityBypassed( sysGenerated);
		preparer.prepare( context );


		// type check and unisync
		compiler.getChecker().check( context );
		visit( command );
		// At most one extra phase runs: unisync for id 31, the selector for id 1, or the
		// return-flow transfer for id 25. Other ids get none.
		if ( command.getCommandId() == 31)
			compiler.getUnisync().process( context );
		else if ( command.getCommandId() == 1)
			compiler.getSelector().apply( context );
		else if ( command.getCommandId() == 25)
			compiler.getReturnFlow().transferRows( context );


		// post process
		postProcess( command );


		// definition
		compiler.getDefinition().define( context );


		return command;
	}


	private void postProcess( Command command)
		throws dbexcpException
	{

		if (command instanceof Optimizable)
		{
			Query query = new Query();
			query.setCommand( command );
			if( command instanceof ConstraintCommand )
			{
				query.setRowRef( ( ( ConstraintCommand ) command ).getRowRef() );
			}
			query.setText( sql );
			query.setOptimizable( (Optimizable) command );

			// clean query text
			query.setText( null );
		}
		else
		{
			// session attribute 1 allows only SET statements
			sessionManager.getSessionManager();
			Boolean attr = (Boolean) sessionManager.getCurrentSession().getAttribute(1);
			if (attr != null && attr.booleanValue() && !(command instanceof SetStatement) )
				throw new dbexcpException(25010);
		}

        // Every ConstraintCommand except ids 27 and 32 gets a set-nesting tree built.
        if( command instanceof ConstraintCommand &&
            command.getCommandId() != 27 && command.getCommandId() != 32 )
		{
			SetNestingBuilder builder = new SetNestingBuilder();
			builder.buildSetTree( (ConstraintCommand) command );
		}
	}


	//	- tree walkers

	/**
	 * Deep-recursive visitor over the command tree.
	 */
	public void visit( Object object )
		throws dbexcpException
	{
		// JournalReadCommand detection is skipped when that class name is on the exclude list.
		if ( ! excludeList.getExcludeList().isClassExcluded(
				"unisynccmdsCommand" ) )
		{
			if ( object instanceof JournalReadCommand )
				unisyncFlag = true;
		}

		// visit related commands
		if ( object instanceof collxnICollection )
			visitAll( ( (collxnICollection) object).elements());

		// visit auxiliary expressions
		if ( object instanceof TypeChecked )
		{
			Object[] children = ( (TypeChecked) object).getChildren();
			for ( int k = 0; k < children.length; k++)
				visit( children[k]);
		}

		// visit clauses
		if ( object instanceof ClauseTracker )
			visitAll( ( (ClauseTracker) object).getEnumerator());

		// visit this object
		if ( object instanceof CompileNode)
		{
			// Once the flag is set, ExemptStatement nodes skip their visitor, while all other
			// compile nodes are still visited.
			if ( ! unisyncFlag ||
					! ( object instanceof ExemptStatement ))
			{
				CompileNode node = ( (CompileNode) object);
				node.getVisitor().visit( object );
			}
		}

	}


	private void visitAll( collxnIEnumerator list)
		throws dbexcpException
	{
		while (list.hasMoreElements())
			visit( list.nextElement());
	}

}
