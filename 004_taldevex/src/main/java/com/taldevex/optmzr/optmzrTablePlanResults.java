/*
 * Holds the cost and output row count computed for one table plan under one join plan.
 */
package com.taldevex.optmzr;

public class optmzrTablePlanResults
{
	long getCost()
	{
		return m_Cost;
	}

	long getOutputRows()
	{
		return m_OutputRows;
	}

	void setCost (long cost)
	{
		m_Cost = cost;
	}

	void setOutputRows (long outputRows)
	{
		m_OutputRows = outputRows;
	}

		/* Private attributes */

	private long m_Cost = 0L;
	private long   m_OutputRows = 0L;
}
