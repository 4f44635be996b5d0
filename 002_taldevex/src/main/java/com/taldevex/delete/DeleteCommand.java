/*
 * Performs the analysis phase of a DELETE statement. compile runs the query block stored on the
 * DeleteExecutor that DeleteParser created, releases the view expander when it holds references,
 * and then processes triggers. After binding, afterBind registers extra column expressions for
 * certain column types on both the scope and the executor's query node. checkSecurity requires the
 * DELETE privilege.
 */
package com.taldevex.delete;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.ExecutorBase;
import com.taldevex.command.QueryCommand2;
import com.taldevex.compile.CompileState;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.QueryScope;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.query.CompositeExpression;
import com.taldevex.query.QueryNodeBase;
import com.taldevex.ref.TableRef;
import com.taldevex.view.ViewExpander;

public class DeleteCommand extends QueryCommand2
{

    public DeleteCommand()
    {
    }

    public void compile(CompileState compilestate)
        throws dbexcpException
    {
        // The command in the compile state must already be a DeleteExecutor whose query node is a
        // CompositeExpression, as DeleteParser sets up; otherwise these casts fail.
        processQueryBlock(compilestate, (CompositeExpression)((DeleteExecutor)compilestate.getCommand()).getQueryNode());
        ViewExpander v = getViewExpander();
        // The expander is released only when it exists and has gathered at least one reference.
        if(v != null && v.getRefs().size() > 0)
            v.release();
        processTriggers(compilestate);
    }

    protected void afterBind(CompileState c)
        throws dbexcpException
    {
        ExecutorBase delete = (DeleteExecutor)c.getCommand();
        QueryScope s = c.getParams();
        // Takes the first table in the bound scope, so the scope must contain at least one table.
        TableRef tb = (TableRef)s.getTables().elements().nextElement();
        tb.getOwnerToken();
        collxnIEnumerator iter = tb.getTableDef().enumerateColumns();
        do
        {
            if(!iter.hasMoreElements())
                break;
            ColumnDefinition cd = (ColumnDefinition)iter.nextElement();
            // Only columns whose getType2 is 30 or 40 get a ColumnExpression; other columns are
            // skipped.
            switch(cd.getType2())
            {
            case 30:
            case 40:
                ColumnExpression exp = new ColumnExpression(cd.getColumnName());
                // The same expression object goes into both the scope and the executor's query
                // node, so both refer to one instance.
                s.addExpression(exp);
                ((QueryNodeBase)delete.getQueryNode()).addExpression(exp);
                break;
            }
        } while(true);
    }

    protected void checkSecurity(CompileState compilestate)
        throws dbexcpException
    {
        checkPrivilege("DELETE");
    }
}
