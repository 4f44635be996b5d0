package com.taldevex.values;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.CommandExecutor;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Expression;
import com.taldevex.qexp.QueryBlockSet;
import com.taldevex.qexp.QueryGroup;
import com.taldevex.session.sessionManager;

//-----------------------------------------------------------
// Class    : ValuesCommand
// Function : Executor for statements built by ValuesParser.
//-----------------------------------------------------------
public class ValuesCommand extends CommandExecutor
{
    protected void prepareExpressions(ParseContext ParseContext) throws dbexcpException
    {
        collxnIEnumerator qieObj;

        // The command must be the QueryStatement set by ValuesParser. Its expressions are prepared
        // in insertion order.
        collxnVector expList = ((QueryStatement) ParseContext.getCommand()).getExpressions();
        qieObj = expList.elements();
        while (qieObj.hasMoreElements())
        {
            Expression e = (Expression) qieObj.nextElement();
            prepareExpression(e);
        }
    }
    //-----------------------------------------------------------
    // Function: Prepares the command and each query set whose
    //        first query has a table definition.
    //-----------------------------------------------------------
    public void prepare(ParseContext ParseContext) throws dbexcpException
    {
        super.prepare(ParseContext);

        // context2 holds the QueryGroup that ValuesParser stored alongside the query.
        QueryGroup qgObj = (QueryGroup) ((QueryStatement) ParseContext.getCommand()).getContext2();

        // Iterate through all the query sets
        collxnIEnumerator qsVector = qgObj.childEnumerator();
        while (qsVector.hasMoreElements())
        {
            QueryBlockSet queryset = (QueryBlockSet) qsVector.nextElement();

            // skip query sets whose first query has no table definition
            if (queryset.getQuery(0).getTableDef() != null)
            {
                // getQuery(0) above assumes every query set has at least one query. Sets without a
                // table definition on that query are left unprepared.
                prepareQuerySet(ParseContext, queryset);
            }
        }
    }
    //-----------------------------------------------------------
    // Function : Returns the objects the current session is
    //            waiting for.
    // Output : The objects, each followed by "; ".
    //-----------------------------------------------------------
    protected String getWaitList() throws dbexcpException
    {
        // The wait list is refreshed before the session's locked objects are read.
        updateWaitList();
        collxnIEnumerator ie = sessionManager.getCurrentSession().getLockedObjects().elements();
        String lockedObjects = new String();
        while (ie.hasMoreElements())
        {
            // Each name gets a trailing "; ", e.g. "A; B; ". With no locked objects the result is
            // "".
            lockedObjects = lockedObjects + (String)ie.nextElement() + "; ";
        }
        return lockedObjects;
    }
}
