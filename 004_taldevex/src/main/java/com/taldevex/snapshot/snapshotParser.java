/*
 * Parses an optional TABLE keyword, one table reference and an optional WHERE condition into a
 * snapshotCommand whose single query block selects every column, as if the statement were a select
 * of * from that table.
 */
package com.taldevex.snapshot;

import com.taldevex.command.commandWhere;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumnName;
import com.taldevex.exp.expPseudoColumn;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.select.selectCommand;

public class snapshotParser extends parseDMLDQL
{
	public void parseCommand() throws dbexcpException
	{
		setQexpParser(this);
		selectCommand command = new snapshotCommand();
		setCommand(command);
		parseOptionalTerm(PARSE_TYPE_TABLE);
		qexpQueryBlock qb = new qexpQueryBlock();
		compileContext context = getCompileContext();
		context.setCurrentQueryBlock(qb);
		qb.setDefArea(context.getDefArea());
		qb.addTable(parseTableReference());
		// An empty where clause is always attached, so the WHERE branch only fills in its boolean
		// expression.
		qb.setWhereClause(new commandWhere());
		// Builds a pseudo column named *, then records it as expression, expression text and a
		// null correlation name.
		parseToken t = new parseToken();
		t.setStringValue(new String("*"));
		defColumnName cn = new defColumnName();
		cn.addColumnName(t);
		expPseudoColumn asterisk = new expPseudoColumn(cn);
		addColumnExpression(asterisk);
		qb.addExpression(asterisk);
		qb.addExpressionString(new String("*"));
		qb.addCorrelationName(null);
		if (parseOptionalTerm(PARSE_TYPE_WHERE))
			qb.getWhereClause().setBooleanExp(parseBoolExp());
		
		// The query top is created last and holds this block as its only member.
		command.setQueryTop(new qexpQueryTop());
		((qexpQueryTop)command.getQueryExp()).addQueryBlock(qb);
	}
	
} // snapshotParser
