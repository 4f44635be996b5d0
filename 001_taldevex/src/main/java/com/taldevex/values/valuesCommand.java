/*
 * Collects expressions and runs them as one statement: addExpression appends to a vector, and
 * execute locks the tables used by subqueries of the inherited values expression, evaluates every
 * stored expression in the order added, and then, in a finally block, releases those table locks
 * and the values expression's resources.
 */
package com.taldevex.values;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInsertUpdate;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;
import com.taldevex.qexp.qexpValues;

//---------------------------------------------------------
public class valuesCommand extends commandInsertUpdate {

    /**
     * Expressions in the order addExpression received them; execute evaluates them in that order.
     */
    private collxnVector expressions;

    //-----------------------------------------------------
    public valuesCommand() throws dbexcpException {
        super();

        expressions = new collxnVector();
    }

    //-----------------------------------------------------
    public void addExpression(expInterface exp) {

        expressions.addElement(exp);
    }

    //-----------------------------------------------------
    public void execute() throws dbexcpException {
    	
    	qexpValues v = null;

        try {
            // Lock the tables referenced by subqueries of the statement
        	v = (qexpValues)getValues();
            // Locking comes before the loop, so every evaluation below runs with the subquery
            // tables locked in the current transaction.
            v.lockTablesInSubqueries(getCurrentTransaction());

            // Evaluate each expression in turn
            collxnIEnumerator enumerator = expressions.elements();
            while (enumerator.hasMoreElements()) {

                expInterface exp = (expInterface)enumerator.nextElement();
                exp.evaluate();
            }
        }
        finally {
            // Release the locks for the tables referenced by subqueries of the statement
            v.releaseTableLocksInSubqueries();
            // This runs even when an evaluation throws, so the locks are released and the
            // exception still propagates.
            v.releaseResources();
        }
    }

    /**
     * Empty: the values expression's resources are released inside execute instead.
     */
    public void releaseResources() {}
    
    public int getCommandId() {

        return 32;
    }

    public collxnVector getExpressions() {

        return expressions;
    }

  //------------------------------------------------------------
    public Object[] getTypeCheckArray() {

        return new Object[]{expressions};
    }
}
