/*
 * Builds a set-operation scan over operands gathered by addOperand. createSetOperator wraps them
 * in a SetOperator on the parent relation's output table, with the base class's residual and
 * deferred filter lists, and estimateCost scores the scan only by how many filters it carries.
 */
package com.taldevex.optimizer;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.ExprList;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Operand;
import com.taldevex.ref.TableRef;
import com.taldevex.set.QueryNode;
import com.taldevex.set.SetOperator;

public class OptmzrSetScan extends OptmzrScan
{

    // The list of set operands
    private collxnVector operands = new collxnVector();


    void addOperand(Operand given)
    {
        operands.addElement(given);
    }

    QueryNode createSetOperator(boolean log)
        throws dbexcpException
    {
        // Either list comes back null when its filter vector is empty.
        ExprList filters = buildFilterSet();
        ExprList defers = buildDeferredFilterSet();
        TableRef reference = getOutput();
        reference.prepare();
        return new SetOperator(reference, filters, defers, log, operands);
    }

    protected double estimateCost()
        throws dbexcpException
    {
        double cost = 1;
        // Any nonempty list adds exactly 1 (filters below 500000, deferred below 50000), so 3
        // filters and no deferred ones give 1 + ceil(6e-06) + 0 = 2.
        cost += Math.ceil(getFilters().size()*2e-06);
        cost += Math.ceil(
                getDeferredFilters().size()*2e-05);
        return cost;
    }
}
