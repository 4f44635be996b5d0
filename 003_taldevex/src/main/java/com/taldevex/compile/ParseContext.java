/*
 * Keeps the state of one SQL parse: a tokenizer over the input, a growing cache of tokens already
 * read with a cursor into it, the current resolution scope, the command being built and the query
 * expressions in progress. nextToken and nextRawToken serve from the cache when rewind or restore
 * has moved the cursor back, and otherwise pull a new token from the tokenizer and append it, so
 * backtracking never tokenizes the same text twice. setCommand must run before createExpression,
 * which registers each new parameter slot on the command.
 */
package com.taldevex.compile;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ResolutionScope;
import com.taldevex.exp.Expression;
import com.taldevex.exp.ParameterSlot;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;
import com.taldevex.parse.parseTokenizer;
import com.taldevex.qexp.QueryBody;
import com.taldevex.qexp.QueryScope;
import com.taldevex.ref.RowHandle;
import com.taldevex.ri.RefPlanner;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * Holds the parser's state while a SQL string is parsed.
 */
public class ParseContext implements sqlDataTypeConstants
{

	//	- fields
	private ResolutionScope state;
	private Command command;
	private parseToken current;
	private parseTokenizer tokenizer;
	/**
	 * Index of the next token to hand out, which is one past current after each read.
	 */
	private int cursor = 0;
	private collxnVector tokens;
	private RefPlanner refPlanner;
	private QueryScope selectExpr;
	private QueryBody queryExpr;


	//	- constructors

	/**
	 * Holds the current state information during the parsing
	 * of a SQL statement
	 *
	 * @param	inputStr	The SQL string being parsed
	 *
	 */
	public ParseContext(String inputStr )
	{
		this.tokenizer = new parseTokenizer( inputStr );
		this.tokens = new collxnVector();
		this.state = new ResolutionScope();
		this.selectExpr = null;
		this.queryExpr = null;
	}


	//	- helper methods
	public void addExpression( Expression expr )
	{
		state.addItem( expr );
	}


	public Expression createExpression()
	{
		ParameterSlot slot = new ParameterSlot();
		// getCommand() is null until setCommand runs, so this call needs a command to be installed
		// first.
		getCommand().addItem( slot );
		return slot;
	}


	public void addStatementRef( RowHandle entry )
	{
		state.addRef( entry );
	}


	public ResolutionScope newState()
	{
		ResolutionScope map = new ResolutionScope();
		this.state = map;
		return map;
	}


	public String getSourceText( int startId, int endId )
	{
		return tokenizer.sliceText( startId, endId );
	}

	public void resetTokenizer()
	{
		tokenizer.skipWhitespace();
	}

	//	- getters/setters
	public ResolutionScope getState()
	{
		return this.state;
	}


	public QueryScope getSelectExpr()
	{
		return this.selectExpr;
	}


	public QueryBody getQueryExpr()
	{
		return this.queryExpr;
	}


	public void setState( ResolutionScope scope )
	{
		// Aliases from the old scope are carried into the new one before it replaces the old;
		// newState replaces the scope without copying anything.
		scope.copyAliasesFrom( this.state );
		this.state = scope;
	}


	public void setSelectExpr( QueryScope expr )
	{
		this.selectExpr = expr;
	}


	public void setQueryExpr( QueryBody expr )
	{
		this.queryExpr = expr;
	}



	public parseToken nextToken()
		throws dbexcpException
	{
		// A cached token comes back exactly as first read, so the raw or non-raw choice matters
		// only the first time a position is reached.
		if (cursor < tokens.size())
			current = (parseToken) tokens.elementAt(cursor);
		else
		{
			current = tokenizer.nextToken(false);
			tokens.addElement(current);
		}

		cursor++;

		return current;
	}


	public parseToken nextRawToken()
		throws dbexcpException
	{
		if (cursor < tokens.size())
			current = (parseToken) tokens.elementAt(cursor);
		else
		{
			// Differs from nextToken only in passing true to the tokenizer.
			current = tokenizer.nextToken(true);
			tokens.addElement(current);
		}

		cursor++;

		return current;
	}


	public parseSavePoint savePoint()
	{
		return new parseSavePoint(cursor);
	}


	public RefPlanner getRefs()
	{
		return refPlanner;
	}


	public void rewind( int offset )
	{
		// Example: after reading tokens 0, 1 and 2 the cursor is 3; rewind(1) sets it to 2 and
		// current to token 2, which the next nextToken returns again.
		cursor -= offset;
		current = (parseToken) tokens.elementAt(cursor);
	}


	public void restore( parseSavePoint castedPoint )
	{
		// As with rewind, the token at the saved index becomes current and is also the next one
		// returned.
		cursor = castedPoint.getSavePointId();

		current = (parseToken) tokens.elementAt(cursor);
	}


	public void setCommand( Command command )
	{
		this.command = command;
	}


	public void setRefs( RefPlanner planner )
	{
		refPlanner = planner;
	}


	public Command getCommand()
	{
		return command;
	}

}
