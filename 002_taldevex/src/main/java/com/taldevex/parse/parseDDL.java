package com.taldevex.parse;

import com.taldevex.compile.StatementExecutor;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ParserBase;
import com.taldevex.def.TableReference2;
import com.taldevex.def.SubqueryReference;
import com.taldevex.def.CodeBuffer;

/**
 * Each parse method writes one leading statement code into a fresh buffer, appends one parsed
 * node, runs the buffer once and returns the same buffer whether or not that run succeeded.
 */
public abstract class parseDDL extends ParserBase
{
    /**
     * Parse a CALL (call routine) statement.
	 * 
     * @return the code buffer
     * @exception dbexcpException if parsing fails
     */
	public CodeBuffer parseCallStatement(Object inVal)
		throws dbexcpException
	{
		CodeBuffer cb = new CodeBuffer();
		// The code written first must match the one the executor and the factory registration for
		// this statement expect; for example 59 for delete and 101 for insert are the same numbers
		// registered in the DML factory entries.
		cb.appendCode(23);
		
		// Any input that is not a TableReference2 is cast to SubqueryReference, so another type
		// fails with ClassCastException before anything is written after the code; a null input
		// also takes this branch.
		if (inVal instanceof TableReference2)
			cb.appendNode(parseTableReference(
				(TableReference2)
				inVal));
		else
			cb.appendNode(parseSubqueryReference(
				(SubqueryReference)
				inVal));

		// The executor is built from the buffer contents at this point, so anything appended to
		// the buffer after this line is not part of the run.
		StatementExecutor se = new StatementExecutor(cb.getContents());
		try
		{
			// A dbexcpException from the run is swallowed, so callers get the built buffer even
			// when execution fails; only parse errors reach the caller.
			se.execute();
		}
		catch (dbexcpException e)
		{
			// errors here are ignored
		}

		return cb;
	}

    /**
     * Parse a delete statement.
	 * 
     * @return the code buffer
     * @exception dbexcpException if parsing fails
     */
	public CodeBuffer parseDeleteStatement(Object inVal)
		throws dbexcpException
	{
		CodeBuffer cb = new CodeBuffer();
		cb.appendCode(59);
		if (inVal instanceof TableReference2)
			cb.appendNode(parseTableReference(
				(TableReference2)
				inVal));
		else
			cb.appendNode(parseSubqueryReference(
				(SubqueryReference)
				inVal));

		StatementExecutor se = new StatementExecutor(cb.getContents());
		try
		{
			se.execute();
		}
		catch (dbexcpException e)
		{
			// errors here are ignored
		}

		return cb;
	}

    /**
     * Parse an insert statement.
	 * 
     * @return the code buffer
     * @exception dbexcpException if parsing fails
     */
	public CodeBuffer parseInsertStatement(Object inVal)
		throws dbexcpException
	{
		CodeBuffer cb = new CodeBuffer();
		cb.appendCode(101);

		if (inVal instanceof TableReference2)
			cb.appendNode(parseTableReference(
				(TableReference2)
				inVal));
		else
			cb.appendNode(parseSubqueryReference(
				(SubqueryReference)
				inVal));

		StatementExecutor se = new StatementExecutor(cb.getContents());
		try
		{
			se.execute();
		}
		catch (dbexcpException e)
		{
			// errors here are ignored
		}

		return cb;
	}

    /**
     * Parse a return statement.
	 * 
     * @return the code buffer
     * @exception dbexcpException if parsing fails
     */
	public CodeBuffer parseReturnStatement(Object inVal)
		throws dbexcpException
	{
		CodeBuffer cb = new CodeBuffer();
		cb.appendCode(162);
		// Unlike the other statements, a return always takes a subquery reference, so passing a
		// TableReference2 fails on the cast.
		cb.appendNode(parseSubqueryReference(
			(SubqueryReference)
			inVal));

		StatementExecutor se = new StatementExecutor(cb.getContents());
		try
		{
			se.execute();
		}
		catch (dbexcpException e)
		{
			// errors here are ignored
		}

		return cb;
	}

    /**
     * Parse a select statement.
	 * 
     * @return the code buffer
     * @exception dbexcpException if parsing fails
     */
	public CodeBuffer parseSelectStatement(Object inVal)
		throws dbexcpException
	{
		CodeBuffer cb = new CodeBuffer();
		cb.appendCode(173);

		if (inVal instanceof TableReference2)
			cb.appendNode(parseTableReference(
				(TableReference2)
				inVal));
		else
			cb.appendNode(parseSubqueryReference(
				(SubqueryReference)
				inVal));

		StatementExecutor se = new StatementExecutor(cb.getContents());
		try
		{
			se.execute();
		}
		catch (dbexcpException e)
		{
			// errors here are ignored
		}

		return cb;
	}

    /**
     * Parse a set assignment statement.
	 * 
     * @return the code buffer
     * @exception dbexcpException if parsing fails
     */
	public CodeBuffer parseSetAssignmentStatement(Object inVal) throws dbexcpException
	{
		CodeBuffer cb = new CodeBuffer();
		cb.appendCode(176);

		if (inVal instanceof TableReference2)
			cb.appendNode(parseTableReference(
				(TableReference2)
				inVal));
		else
			cb.appendNode(parseSubqueryReference(
				(SubqueryReference)
				inVal));

		StatementExecutor se = new StatementExecutor(cb.getContents());
		try
		{
			se.execute();
		}
		catch (dbexcpException e)
		{
			// errors here are ignored
		}

		return cb;
	}
	
	/**
     * Parse a signal statement.
	 * 
     * @return the code buffer
     * @exception dbexcpException if parsing fails
     */
	public CodeBuffer parseSignalStatement() throws dbexcpException
	{
		CodeBuffer cb = new CodeBuffer();
		cb.appendCode(275);

		// The signal value is parsed from the parser state itself rather than from an argument, so
		// this method takes no input.
		cb.appendNode(parseSignalValue());

		StatementExecutor se = new StatementExecutor(cb.getContents());
		try
		{
			se.execute();
		}
		catch (dbexcpException e)
		{
			// errors here are ignored
		}

		return cb;
	}

    /**
     * Parse an update statement.
	 * 
     * @return the code buffer
     * @exception dbexcpException if parsing fails
     */
	public CodeBuffer parseUpdateStatement(Object inVal)
		throws dbexcpException
	{
		CodeBuffer cb = new CodeBuffer();
		cb.appendCode(206);

		if (inVal instanceof TableReference2)
			cb.appendNode(parseTableReference(
				(TableReference2)
				inVal));
		else
			cb.appendNode(parseSubqueryReference(
				(SubqueryReference)
				inVal));

		StatementExecutor se = new StatementExecutor(cb.getContents());
		try
		{
			se.execute();
		}
		catch (dbexcpException e)
		{
			// errors here are ignored
		}

		return cb;
	}

    /**
     * Parse a values statement.
	 * 
     * @return the code buffer
     * @exception dbexcpException if parsing fails
     */
	public CodeBuffer parseValuesStatement(Object inVal)
		throws dbexcpException
	{
		CodeBuffer cb = new CodeBuffer();
		cb.appendCode(210);

		if (inVal instanceof TableReference2)
			cb.appendNode(parseTableReference(
				(TableReference2)
				inVal));
		else
			cb.appendNode(parseSubqueryReference(
				(SubqueryReference)
				inVal));

		StatementExecutor se = new StatementExecutor(cb.getContents());
		try
		{
			se.execute();
		}
		catch (dbexcpException e)
		{
			// errors here are ignored
		}

		return cb;
	}

	/**
	 * Parse a trigger statement of the given node type.
	 * 
	 * @return the code buffer
	 * @exception dbexcpException if parsing fails
	 */
	public CodeBuffer parseTriggerStatement(int node)
		throws dbexcpException
	{
		// This method only builds the buffer and never executes it, unlike the other parse methods
		// here.
		CodeBuffer result = new CodeBuffer();
		result.appendCode(node);
		// The null cast only chooses the TableReference2 overload; parseTableReference receives
		// null.
		result.appendNode(parseTableReference((TableReference2)null));
		return result;
	}
}
