/*
 * Compiles an ExpressionListCommand. After the base compile, it processes the query list of each
 * query expression whose first block has a visitor, and finishCompile then registers every stored
 * expression as an operand, in order. The return message joins the current session's messages.
 */
package com.taldevex.values;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.QueryCommand2;
import com.taldevex.compile.CompileState;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Operand;
import com.taldevex.query.QueryExpression2;
import com.taldevex.query.QueryGroup;
import com.taldevex.session.sessionManager;

public class ListCommand extends QueryCommand2
{

    public void compile(CompileState state)
        throws dbexcpException
    {
        super.compile(state);
        collxnIEnumerator groups = ((QueryGroup)((ExpressionListCommand)state.getCommand()).getQuery()).queryExpressionEnumerator();
        do
        {
            if(!groups.hasMoreElements())
                break;
            QueryExpression2 queryExpression = (QueryExpression2)groups.nextElement();
            // Expressions whose first block has no visitor are skipped.
            if(queryExpression.getBlock(0).getVisitor() != null)
                processQueryList(state, queryExpression);
        } while(true);
    }

    protected void finishCompile(CompileState state)
        throws dbexcpException
    {
        collxnIEnumerator entries = ((ExpressionListCommand)state.getCommand()).getExpressions().elements();
        while(entries.hasMoreElements()) 
            addOperand((Operand)entries.nextElement());
    }

    protected String getReturnMessage()
        throws dbexcpException
    {
        // prepareMessages runs first, so the messages read below include whatever it adds.
        prepareMessages();
        collxnIEnumerator entries = sessionManager.getCurrentSession().getMessages().elements();
        String returnMessage = new String();
        // Each message is followed by "; ", so messages "a" and "b" give "a; b; ", and no messages
        // give an empty string.
        for(; entries.hasMoreElements(); returnMessage = (new StringBuffer()).append(returnMessage).append((String)entries.nextElement()).append("; ").toString());
        return returnMessage;
    }
}
