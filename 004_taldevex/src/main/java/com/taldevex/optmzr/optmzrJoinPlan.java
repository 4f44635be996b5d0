package com.taldevex.optmzr;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnSortedVector;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sort.sortISortable;

/**
 *  Class wrapper for finding the "best" plan for a given
 *  join.
 *
 *  A "plan" is the collection of join_plans (access paths).
 *
 *  This is an optmzrJoinPlan [table t1 join t2 on ... join t3.. ] with ref1=val2 or ref3=ref4..]
 *  optmzrITablePlan is the TABLE_PLAN (the t1, t2 portion).
 *  This plan is the ACCESS path.
 *      t1: On a full scan with pointer on trow1.
 *      On find a match, go to inner loop which is the collxnVector of myJoinPlans
 *      On a full scan with pointer on trow2
 *      ON an IndexScan with pointer on trow3
 *  The sub plans are kept sorted by their cheapest table plan.
 *
 */

class optmzrJoinPlan implements sortISortable
{
    /* first link to chain Tables together
     */
    private optmzrJoinPlan m_Parent;

    /* link to top level optmzr class
     */
    private optmzrDriver m_Driver;

    /**
     * Cost accumulated by the parent chain above this node; the table plan cost here is added to
     * it in search().
     */
    private long m_ParentCost;

    /**
     * Parent cost plus the cost of the table plan currently chosen in search(); buildPlan reports
     * it for a finished plan.
     */
    private long m_Cost;

    /* this plan describe to access this table
     */
    private optmzrTable m_Table;

    /**
     * Candidate table plans for this table, kept only when they could still beat the driver's
     * minimum; index 0 is the cheapest.
     */
    private collxnSortedVector m_TablePlanVector;

    private optmzrITablePlan m_TablePlan;

    /* instantiate sublevel JoinPlans which are children of this JoinPlan
     */
    private collxnSortedVector m_SubPlanVector;

    /**
     * Output rows of the parent at construction time, or 1 when the parent has not chosen a table
     * plan yet.
     */
    private long m_InputRows;

    /* recurse down to find the most optimized access plan.
     *
     */
    void search() throws dbexcpException
    {
        /* The table must be fixed before getting cost while in this method.
         */
        m_Table.fix();
        /* The cost of this node plus
         * the cost of the best plan at the next level
         * should be less than the minimum cost.
         */
        collxnIEnumerator e = m_TablePlanVector.elements();
        // Every surviving table plan is tried in turn, so m_TablePlan and m_Cost are overwritten
        // on each pass and hold the last one tried afterwards.
        while (e.hasMoreElements())
        {
            /* set the best plan which is in the vector on top
             */
            m_TablePlan = (optmzrITablePlan)e.nextElement();
            // The plan is rebound to this node before costing, since the same plan object may have
            // been bound to another node during computeTablePlans.
            m_TablePlan.setJoinPlan(this);

            m_Cost = m_TablePlan.getCost() + m_ParentCost;

            // Branch and bound: a prefix that already costs more than the best complete plan is
            // never expanded.
            if (m_Driver.minimumPlan(m_Cost))
            {
                /* recurse down and search everything below
                 * that consumes only the remainingTables
                 */
                joinSearch();
            }
        }
        // Balances the fix at the top; an exception from joinSearch skips this and leaves the
        // table fixed.
        m_Table.unfix();
    }

    public long getCost()
    {
        return m_Cost;
    }

    /* Collects the table plans that can still beat the current minimum cost.
     */
    boolean computeTablePlans() throws dbexcpException
    {
        optmzrITablePlan tablePlan;

        // Fixed before the checks below, so each early return must unfix it again.
        m_Table.fix();

        // A table is only placed once the tables its join depends on are already placed above it.
        if (m_Driver.okToAddNullInstantiatedTable(m_Table) == false)
        {
            m_Table.unfix();

            return false;
        }

        if (m_Driver.isJoinListSatisfied(m_Table) == false)
        {
            m_Table.unfix();

            return false;
        }

        /* We know the initial size - initial planVector.
           No need to enlarge it.
         */

        m_TablePlanVector =
            new collxnSortedVector(m_Table.getNumberOfPlans());

        collxnIEnumerator e = m_Table.availablePlans();

        while (e.hasMoreElements())
        {
            tablePlan = (optmzrITablePlan)e.nextElement();

            tablePlan.setJoinPlan(this);
            tablePlan.computeResults();

            // m_Cost is still 0 here because search has not run on this node, so only the plan's
            // own cost is tested.
            if (m_Driver.minimumPlan(m_Cost + tablePlan.getCost()))
            {
                m_TablePlanVector.addElement(tablePlan);
            }
        } // End while

        /* must unfix this table here.
         */

        m_Table.unfix();

        // False tells joinSearch to drop this child because no plan can still win.
        if (m_TablePlanVector.size() > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public optmzrJoinPlan(optmzrJoinPlan parent, optmzrDriver driver, optmzrTable table) throws dbexcpException
    {
        m_Parent = parent;
        m_Driver = driver;
        m_Table  = table;
        // The parent must already hold its chosen table plan, so children are built only from
        // inside the parent's search loop.
        m_InputRows = m_Parent.getOutputRows();
        m_ParentCost = m_Parent.getCost();
    }

    /* Root join plan, holding only the root table plan.
     */
    public optmzrJoinPlan(optmzrDriver driver) throws dbexcpException
    {
        m_Driver = driver;

        /* We know the initial size - initial root Plan.
           No need to enlarge it.
        */
        m_TablePlanVector = new collxnSortedVector(1);

        // The root holds just the zero-cost optmzrPlanRoot, so its search costs nothing and only
        // starts joinSearch.
        m_TablePlanVector.addElement(new optmzrPlanRoot());
    }

    /* Adds the table plans from the root down to this node; the root itself is skipped.
     */
    private void addPlanToVector(collxnVector v)
    {

        // The root has no parent and its optmzrPlanRoot entry is left out of the built plan.
        if (m_Parent == null)
            return;

        // Recursing before adding puts the outermost table first, so the vector is in join order.
        m_Parent.addPlanToVector(v);

        v.addElement(m_TablePlan);
    }

    private collxnVector buildPlan()
    {
        collxnVector v = new collxnVector();

        addPlanToVector(v);

        return v;
    }


    public int compareTo(Object other)
    {
        // Orders children by their cheapest table plan so cheap branches are searched first and
        // tighten the bound early.
        long delta = getMinimumCost() - ((optmzrJoinPlan)other).getMinimumCost();

        if (delta == 0)
        {
            // Returning the sign rather than the long difference avoids overflow when the
            // difference is cast to int.
            return 0;
        }
        else if (delta < 0)
        {
            return -1;
        }
        else
        {
            return 1;
        }
    }

    /*
     * Find a plan which is of lower cost and consumes
     * the tables provided in the list.
     * Get the best joinplan
     * Add the tables to the list
     * Create new child plans for each remaining table
     */
    void joinSearch() throws dbexcpException
    {
        collxnIEnumerator e = m_Driver.remainingTables();

        // Every table is placed: this leaf is a complete plan, recorded only if it still beats the
        // current minimum.
        if (!e.hasMoreElements())
        {
            /* there is no more table left so check for min cost.
             */
            if (m_Driver.minimumPlan(m_Cost))
            {
                m_Driver.setMinimumPlan(m_Cost, buildPlan());
            }
            return;
        }

        collxnVector planVector = new collxnVector();

        /* For each remaining table, have a child node
         * target of that table.
         */
        while (e.hasMoreElements())
        {
            optmzrTable table = (optmzrTable)e.nextElement();

            optmzrJoinPlan joinPlan = new optmzrJoinPlan(this, m_Driver, table);

            /* keep only children that have a usable table plan
             */
            if (joinPlan.computeTablePlans() == true)
            {
                planVector.addElement(joinPlan);
            }
        }

        // No child could be placed, so this branch ends without recording a plan.
        if (planVector.size() == 0)
        {
            return;
        }
        // Sorted copy, so children are searched in the order given by compareTo.
        m_SubPlanVector = new collxnSortedVector(planVector);

        collxnIEnumerator scanEnum = m_SubPlanVector.elements();
        while (scanEnum.hasMoreElements())
        {
            optmzrJoinPlan planEntry = (optmzrJoinPlan)scanEnum.nextElement();
            planEntry.search();
        }
    }

    public long getInputRows()
    {
        return m_InputRows;
    }

    private long getMinimumCost()
    {
        optmzrITablePlan tp = (optmzrITablePlan)m_TablePlanVector.elementAt(0);
        return tp.getCost();
    }

    public long getOutputRows() throws dbexcpException
    {
        if (m_TablePlan == null)
        {
            // The root produces one row, so the first table's cost is multiplied by 1.
            return 1;
        }
        else
        {
            return m_TablePlan.getOutputRows();
        }
    }
}
