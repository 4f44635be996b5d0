/*
 * Parses a query into a new QueryStatement set as the current command, copies the group's
 * expressions into it in enumeration order, and sets the group as its query and context.
 */
package com.taldevex.values;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Expression;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.qexp.QueryGroup;
import com.taldevex.qexp.QueryNodeBase;

public class ValuesParser extends parseDMLDQL
{

    public void parseCommand()  throws dbexcpException
    {
        setCurrentParser(this);

        QueryStatement queryStatement = new QueryStatement();
        setCommand(queryStatement);

        advance();

        QueryNodeBase queryGroup = (QueryGroup) parseQuery(true);
        collxnIEnumerator ie = queryGroup.expressionEnumerator();
        while (ie.hasMoreElements())
        {
            queryStatement.addExpression((Expression)ie.nextElement());
        }
        queryStatement.setQuery(queryGroup);
        // This context is the group that QueryStatement.execute opens and ValuesCommand.prepare
        // walks.
        queryStatement.setContext2(queryGroup);
    }

}
