/*
 * Prepares DROP ROUTINE through the inherited StatementPreparer steps. postBind checks the
 * routine, identified by its schema qualifier and name, against its dependencies. finishPrepare
 * passes the command's routine expression to processStatements.
 */
package com.taldevex.droutine;

import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.Descriptor;
import com.taldevex.def.StatementPreparer;
import com.taldevex.syscat.PasswordHasher;

/**
 * DROP ROUTINE Executor
 *
 */
public class RoutineExecutor extends StatementPreparer
{
	public void prepare(ParseContext pc)
		throws dbexcpException
	{
		super.prepare(pc);
	}

	protected void postBind(ParseContext pc)
		throws dbexcpException
	{
		DropRoutineCommand stmt = (DropRoutineCommand) pc.getCommand();
		Descriptor method = stmt.getRoutine().getMethodRef().
										getInputCount();

		PasswordHasher.checkRoutineDependency(method.getNameQualifier().
											getStringValue(), method.getNameToken().
											getStringValue(), false);
	}

	protected void finishPrepare(ParseContext pc)
		throws dbexcpException
	{
		DropRoutineCommand stmt = (DropRoutineCommand) pc.getCommand();
		// processStatements takes an enumeration, so the single routine expression is wrapped in a
		// one-element vector.
		collxnVector sources = new collxnVector();

		sources.addElement(stmt.getRoutine());

		processStatements(sources.elements());
	}
}
