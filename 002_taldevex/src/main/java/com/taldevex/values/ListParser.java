/*
 * Parses one query expression into a new ExpressionListCommand. It copies each expression of the
 * resulting group into the command as an operand, then sets and attaches the group as the
 * command's query.
 */
package com.taldevex.values;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Operand;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.query.QueryGroup;
import com.taldevex.query.QueryNodeBase;

public class ListParser extends parseDMLDQL
{
    public void parseCommand()
        throws dbexcpException
    {
	QueryNodeBase queryGroup;
	ExpressionListCommand forceCommand;

        setQexpParser(this);
        forceCommand = new ExpressionListCommand();
        setCommand(forceCommand);
        advance();
        // The parsed result must be a QueryGroup, or the cast throws.
        queryGroup = (QueryGroup)parseQueryExpression(true);
        for(collxnIEnumerator enumerator = queryGroup.expressionEnumerator(); enumerator.hasMoreElements(); forceCommand.addExpression((Operand)enumerator.nextElement()));
        forceCommand.setQuery(queryGroup);
        forceCommand.attachQuery(queryGroup);
    }
}
