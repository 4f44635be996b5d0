package com.taldevex.optmzr;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.set.setInterface;

/**
 * Common interface for all table plans.  All plans for accessing data from a
 * table implement this interface.
 */

public interface optmzrITablePlan extends optmzrIAvailable {

    /**
     * Get the number of rows produced by this plan.
     * @return the number of output rows
     * @exception dbexcpException carries information about the
     *     exception that was thrown
     */
    public abstract long getOutputRows()
        throws dbexcpException;

    /**
     * Compute cost information
     * @exception dbexcpException carries information about the
     *     exception that was thrown
     */
    public abstract void computeResults()
        throws dbexcpException;

    /**
     * Get the table this plan is for
     * @return the table this plan accesses
     */
    public abstract optmzrTable getTable();

    /**
     * Generate the execution set
     * @return the execution set
     * @exception dbexcpException carries information about the
     *     exception that was thrown
     */
    public abstract setInterface generateSet()
        throws dbexcpException;

    /**
     * Get the cost of the table plan expression.
     * @return the relative cost of the table plan
     */
    public abstract long getCost();

    /**
     * Adjust the dependency of the plan
     * @param delta the value to adjust the dependency by
     */
    public abstract void adjustDependency(int delta);

    /**
     * Fix this table
     * @exception dbexcpException carries information about the
     *     exception that was thrown
     */
    public abstract void fixTable()
        throws dbexcpException;

    /**
     * A plan is available when its table and inputs let it be used at the current point in the
     * search.
     */
    public abstract boolean available();

    /**
     * Set the join plan
     * @param joinPlan the join plan
     */
    public abstract void setJoinPlan(optmzrJoinPlan joinPlan);
}
