/*
 * Holds the shared state of set-combining plan nodes: a left row source and two key lists fixed at
 * construction, plus a right row source and a sort specification attached later through setters.
 * Subclasses supply openCursor. pushDown walks the right input and then hands the sort
 * specification to the visitor.
 */
package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.PredicateList;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.optimizer.PlanVisitor;
import com.taldevex.optimizer.PredicatedPlanNode;
import com.taldevex.ref.TableRef;

public abstract class AbstractSetNode
    implements RowSource, PlanVisitable
{

    protected AbstractSetNode(RowSource left, PredicateList leftStartKeys, PredicateList leftStopKeys)
        throws dbexcpException
    {
        right = null;
        hasOrder = false;
        hasDistinct = false;
        sortSpec = null;
        this.left = left;
        this.leftKeys = leftStartKeys;
        this.rightKeys = leftStopKeys;
        // Order and distinct flags come from the left input's table reference only when it is a
        // QueryNode; for any other source both stay false.
        if(this.left instanceof QueryNode)
        {
            TableRef tableRef = ((QueryNode)this.left).getTableRef();
            hasOrder = tableRef.hasOrder();
            hasDistinct = tableRef.hasDistinct();
        }
    }

    public abstract collxnIEnumerator openCursor()
        throws dbexcpException;

    /**
     * right must have been set through setRight and must be PlanVisitable before this runs; the
     * left input is not visited here.
     */
    public void pushDown(PlanVisitor visitor)
        throws dbexcpException
    {
        ((PlanVisitable)right).pushDown(visitor);
        visitor.visitPlanNode(sortSpec);
    }

    public RowSource getLeft()
    {
        return left;
    }

    public RowSource getRight()
    {
        return right;
    }

    public void setRight(RowSource right)
    {
        this.right = right;
    }

    public PredicateList getLeftKeys()
    {
        return leftKeys;
    }

    public PredicateList getRightKeys()
    {
        return rightKeys;
    }

    public boolean hasDistinct()
    {
        return hasDistinct;
    }

    public boolean hasOrder()
    {
        return hasOrder;
    }

    public PredicatedPlanNode getSortSpec()
    {
        return sortSpec;
    }

    public void setSortSpec(PredicatedPlanNode ppn)
    {
        sortSpec = ppn;
    }

    private RowSource left;
    private RowSource right;
    private PredicateList leftKeys;
    private PredicateList rightKeys;
    private boolean hasOrder;
    private boolean hasDistinct;
    private PredicatedPlanNode sortSpec;
}
