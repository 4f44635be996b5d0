package com.taldevex.optmzr;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.set.RowSet;

/**
 * 
 * Plan step for a full scan of a table.
 *  
 */
public class OptmzrTableScan extends BasePlanNode
{

	public RowSet createRowSet()
	{
		return getRowHandle();
	}

	public String toString()
	{
		String s = "";
		try
		{
			s = "Full Table Scan: " + getOwner() + " Cost: " + getStoredCost() + " Input Rows: " + getSelectivity()
					+ " Output Rows: " + getRowEstimate();
		}
		catch (dbexcpException e)
		{
		}
		return s;
	}

	// cost is the number of page fetches for the table; when the table and
	// the plan's working set fit in the cache the table is read only once
	protected double computeCost() throws dbexcpException
	{
		// If the table and the plan's working set fit in the cache, the table is read once.
		// Otherwise it is read once per unit of selectivity.
		long working_set = getRowHandle().getOwnerId();

		long buf_size = dbgaProperties.getGlobaldbgaProperties().getPropertiesCacheSize();

		PlanNode tplan = getPlanNode();
		double pageFetches = 0;
		long workingSet = (1 + (tplan.getLevelCount() - tplan.getPosition()) + tplan.getSize());
		if (working_set + workingSet <= buf_size)
		{
			pageFetches = working_set;
		}
		else
		{
			pageFetches = working_set * getSelectivity();
		}
		// Adds the per-row term and a fixed 5. For 100 cached pages, 2000 rows and selectivity 3,
		// that is 100+60+5=165.
		pageFetches += Math.ceil((getRowHandle().getTypeCode() * getSelectivity()) / 100);
		pageFetches += 5;
		return pageFetches;
	}

}
