package com.taldevex.values;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.QueryCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Expression;
import com.taldevex.qexp.QueryGroup;

public class QueryStatement extends QueryCommand
{
    // The expressions that are evaluated on execute()
    private collxnVector expressions = new collxnVector();

    public QueryStatement() throws dbexcpException
    {
    }

    // Add expression to list that will be evaluated on execute()
    public void addExpression(Expression e)
    {
        expressions.addElement(e);
    }

    // Method to execute the command.
    public void execute() throws dbexcpException
    {
        QueryGroup qg=null;
        try
        {
            // context2 must be the QueryGroup that ValuesParser stored. It is opened before any
            // expression is evaluated.
            qg = (QueryGroup)getContext2();
            qg.open(getTransaction(), false, false);

            // Iterate thru the list of expressions and evaluate them.
            collxnIEnumerator ieObj = expressions.elements();
            while (ieObj.hasMoreElements())
            {
                Expression e = (Expression) ieObj.nextElement();
                // Expressions are evaluated in the order they were added.
                e.evaluate();
            }
        }
        finally
        {
            // Close and release run even when an evaluation throws.
            qg.close();
            qg.release();
        }
    }

    public int getCommandId()
    {
        return 32;
    }

    public collxnVector getExpressions()
    {
        return expressions;
    }

    public void reset()
    {
    }

    public Object[] saveState()
    {
        // The saved state holds the expression list itself, not a copy.
        return new Object[] {expressions};
    }

}
