/*
 * Holds operands taken from a query group and evaluates them when executed. The parser adds
 * operands and sets the query before execute runs. Execute locks the group's rows, evaluates each
 * operand in insertion order, discarding the results, and then releases the locks and resets the
 * group even when evaluation throws.
 */
package com.taldevex.values;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.CommandBase;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Operand;
import com.taldevex.query.QueryGroup;

public class ExpressionListCommand extends CommandBase
{
    private collxnVector expressions;

    public ExpressionListCommand()
        throws dbexcpException
    {
        expressions = new collxnVector();
    }

    public void addExpression(Operand expression)
    {
        expressions.addElement(expression);
    }

    public void execute()
        throws dbexcpException
    {
        QueryGroup queryGroup = null;
        try
        {
            queryGroup = (QueryGroup)getQuery();
            queryGroup.lockRows(getExecutionContext(), false, false);
            for(collxnIEnumerator enumerator = expressions.elements(); enumerator.hasMoreElements(); ((Operand)enumerator.nextElement()).evaluate());
        }
        finally
        {
            queryGroup.releaseLocks();
            queryGroup.reset();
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

    public Object[] getParameters()
    {
        // The array's only element is the expressions vector itself, so changes through either
        // reference are shared.
        return (new Object[] {
            expressions
        });
    }

    public void cleanup()
    {
    }
}
