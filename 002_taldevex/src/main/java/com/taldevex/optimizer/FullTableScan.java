/*
 * Models a full scan of one relation for the optimizer. estimateCost adds weighted terms built
 * from the relation's first and last record counts, each scaled by the cost factor, plus
 * per-filter charges. createSetOperator turns the scan into a CachedScanPlan that carries both its
 * immediate and its deferred filter sets.
 */
package com.taldevex.optimizer;

import com.taldevex.command.FilterExpr;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.set.CachedScanPlan;
import com.taldevex.set.QueryNode;

public class FullTableScan extends OptmzrScan
{
	public String toString()
	{
	    try
	    {
	        return "Full Table Scan: " + getParent() + " Cost: " + getCost() +
				" Input Rows: " + getCostFactor();
	    }
	    catch (dbexcpException exp)
	    {
	        // toString cannot throw a checked exception, so a failing cost lookup yields an empty
	        // string.
	        return "";
	    }
	}
	QueryNode createSetOperator(boolean pipeline)
	throws dbexcpException
	{
		FilterExpr filters = buildFilterSet();
		FilterExpr dFilters = buildDeferredFilterSet();
		return new CachedScanPlan(getRelation(), filters, dFilters, pipeline);
	}
	protected double estimateCost()
    throws dbexcpException
    {
        double cost = 0.0;
        // The cost model must be set before this runs; JoinSearch sets it just around computeCost,
        // and its end index divides the cache size below.
        PlanNode costModel = getCostModel();
        double costFactor = getCostFactor();
        // cpu cost of reading the rows
        long rows = getRelation().getFirstRecord();
        double cpuCost = rows * costFactor;
        // For example, 1000 rows with cost factor 2 give cpuCost 2000, which adds 0.06 to the
        // cost.
        cost += cpuCost * 3e-05;

        double ioCost = cpuCost;
        double fetchRows = getRelation().getLastRecord() * costFactor;

        // repeated scans of a table that fits into its share of the cache
        // pay the i/o only once
        if (costFactor > 1.0 && rows < (long) Math.ceil(
            (long) dbgaMain.getProcessIniProps().getIntValue(
            "cache.size") / costModel.getEndIndex()))
        {
            // The cost factor is dropped here, so 1000 rows with factor 3 charge i/o for 1000 rows
            // rather than 3000.
            ioCost = rows;
        }
        cost += ioCost * 0.0003;
        cost += fetchRows * 6e-06;

        // add on the cost for filtering
        cost += fetchRows * getFilters().size() * 2e-06;
        // Each deferred filter costs ten times as much per fetched row as an ordinary filter.
        cost += fetchRows * getDeferredFilters().size() * 2e-05;
        // The fixed addend means the estimate is never below this value when the other terms are
        // non-negative.
        return (cost + 0.0014999999999999998);
    }
}
