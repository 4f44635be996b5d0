/*
 * Abstract base for one way of reading a table within a join order, with generateSet and
 * computeCost left to subclasses. A plan is available only while its dependency count is zero.
 * addPredicateDependencies and copyTo set that count to the number of tables the plan depends on
 * and register the plan with each of them; fixing each such table lowers the count by one. Cost
 * and output rows are kept per join plan in m_ResultHash, so setJoinPlan and then computeResults
 * must run before getCost or getOutputRows read the entry.
 */
package com.taldevex.optmzr;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnSet;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.refTable;
import com.taldevex.set.setInterface;
import com.taldevex.sort.sortISortable;

public abstract class optmzrTablePlan
	implements optmzrITablePlan,
			sortISortable
{
		/* Public Methods */

	public boolean available()
	{
		return m_DependencyCount == 0;
	}

	public optmzrTable getOptmzrTable() 
	{ 
		return m_Table; 
	}

	public void adjustDependency(int val)
	{
		m_DependencyCount += val;
	}

	void addPredicateDependencies (optmzrPredicate pred)
	throws dbexcpException
	{
		collxnIEnumerator depEnum = pred.getDepTablesEnum();
		while (depEnum.hasMoreElements())
		{
			optmzrTable t = (optmzrTable)depEnum.nextElement();
			t.addDependentPlan(this);
			m_DepTables.addElement(t);
		}
		// The count covers every table in m_DepTables, including those added by earlier calls or
		// by copyTo.
		m_DependencyCount = m_DepTables.size();
	}

	public abstract setInterface generateSet()
	throws dbexcpException;

	collxnSet getDepTables()
	{
		return m_DepTables;
	}

	int getNumDepTables ()
	{
		return m_DepTables.size();
	}

	collxnIEnumerator getDepTablesEnum ()
	{
		return m_DepTables.elements();
	}

	/**
	 * Orders plans by cost for sorting. The long difference is reduced to its sign rather than
	 * cast to int; for example, costs 5 and 3000000000 give -1.
	 */
	public int compareTo(Object obj)
	{
		long costDiff = getCost() - ((optmzrTablePlan)obj).getCost();
		return (costDiff == 0 ? 0 : (costDiff < 0 ? -1 : 1));
	}

	public void computeResults ()
	throws dbexcpException
	{
		optmzrTablePlanResults results = new optmzrTablePlanResults();

		// Multiplies the rows from the join so far by the table's selectivity and by its row
		// count. Example: 10 input rows, probability 0.1 and 50 rows give 50, while probability
		// 0.001 gives 0.5, which is raised to 1 below.
		double outputRows = m_JoinPlan.getInputRows() *
							m_Table.getProbability((int)getInputRows()) *
							m_Table.getNumberOfRows();

		// Round a small non-zero row estimate up to one row.
		if (outputRows > 0.0001 && outputRows < 1.0)
			outputRows = 1.0;

		// The cast drops any fraction, so 2.7 rows becomes 2.
		results.setOutputRows((long)outputRows);
		results.setCost(computeCost());

		// Replaces any earlier results stored for the same join plan.
		m_ResultHash.put(m_JoinPlan, results);
	}

	public void fixTable ()
	throws dbexcpException
	{
		m_Table.fix();
	}

	public long getCost()
	{
		return ((optmzrTablePlanResults)m_ResultHash.get(m_JoinPlan)).getCost();
	}

	public long getInputRows()
	{
		return m_JoinPlan.getInputRows();
	}

	public long getOutputRows ()
	throws dbexcpException
	{
		return ((optmzrTablePlanResults)m_ResultHash.get(m_JoinPlan)).getOutputRows();
	}

	public refTable getRefTable ()
	{
		return m_Table.getRefTable();
	}

	public optmzrTable getTable()
	{
		return m_Table;
	}

	public boolean getOBSortNotNeeded()
	{
		return m_OBSortNotNeeded;
	}

	public boolean getGBSortNotNeeded()
	{
		return m_GBSortNotNeeded;
	}

    public collxnVector getAggDistinctSortsNotNeeded()
    {
		return m_AggDistinctSortsNotNeeded;
    }

	public void setOBSortNotNeeded(boolean isFlag)
	{
		m_OBSortNotNeeded = isFlag;
	}

	public void setGBSortNotNeeded(boolean isFlag)
	{
		m_GBSortNotNeeded = isFlag;
	}

    public void setAggDistinctSortsNotNeeded(collxnVector newFlagSettings)
    {
		m_AggDistinctSortsNotNeeded = newFlagSettings;
    }

	public void setJoinPlan (optmzrJoinPlan joinPlan)
	{
		m_JoinPlan = joinPlan;
	}

	public void setTable(optmzrTable table)
	{
		m_Table = table;
	}

	public String toString()
	{
		String str = "";
		try {
			str = "General: (Cost: " + getCost() + " Dependency count: " + m_DependencyCount
				+ " Output Rows: " + getOutputRows() + ")";
		}
		catch (Exception e)
		{
			str = "exception encountered for toString on optmzrTablePlan" + e;
		}
		return str;
	}

		/* Protected methods */

	protected abstract long computeCost();

	/**
	 * Registers dest with each of this plan's dependent tables, so fixing them lowers dest's count
	 * too. The result table and sorting flags are not copied, so dest starts with no computed
	 * results.
	 */
	void copyTo(optmzrTablePlan dest)
	throws dbexcpException
	{
		// Dependency count and the cost need to be set
		collxnIEnumerator deps = m_DepTables.elements();
		while (deps.hasMoreElements())
		{
			optmzrTable depTable = (optmzrTable)deps.nextElement();
			depTable.addDependentPlan(dest);
			dest.m_DepTables.addElement(depTable);
		}
		dest.m_DependencyCount = dest.m_DepTables.size();
		dest.m_Cost = m_Cost;
		dest.m_InputRows = m_InputRows;
		dest.m_JoinPlan = m_JoinPlan;
		dest.m_Table = m_Table;
	}

	private long			m_Cost = 0L;
	private int				m_DependencyCount = 0;
	private collxnSet 		m_DepTables = new collxnSet();
	private int				m_InputRows = 0;
	private optmzrJoinPlan	m_JoinPlan = null;
	private collxnHashtable m_ResultHash = new collxnHashtable();			// hash<optmzrJoinPlan,optmzrTablePlanResults>
	private optmzrTable		m_Table = null;

	private boolean m_OBSortNotNeeded = false;
	private boolean m_GBSortNotNeeded = false;
	private collxnVector m_AggDistinctSortsNotNeeded = null;
}
