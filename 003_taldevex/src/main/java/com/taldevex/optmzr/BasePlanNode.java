/*
 * Abstract base for optimizer plan steps. It tracks the join levels a step waits on, caches
 * computed costs and links the step to its plan nodes. Each level the step is added to raises
 * dependencyCount, and the step is ready once that count falls to zero. Costs are stored in a
 * table keyed by the current planNode, so storeCost must run under a plan node before
 * getStoredCost, compareTo or toString read it. compareTo sorts steps by that stored cost.
 */
package com.taldevex.optmzr;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnSet;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.RowHandle;
import com.taldevex.sort.sortISortable;

public abstract class BasePlanNode implements PlanStep,
		sortISortable
{
	/**
	 * Number of levels still pending. addPaths and copyTo set it to the level count, and
	 * addDependency adjusts it from there.
	 */
	private int				dependencyCount	= 0;
	private collxnSet		levels			= new collxnSet();
	private PlanNode		planNode		= null;
	private PlanNode		altPlanNode		= null;
	/**
	 * Maps each plan node this step was costed under to its cost as a Double, so one step can keep
	 * separate costs for several plan nodes.
	 */
	private collxnHashtable	costs			= new collxnHashtable();
	private JoinLevel		joinLevel		= null;
	private boolean			outerFlag		= false;
	private boolean			removedFlag		= false;
	private collxnVector	pathItems		= null;

	public boolean isReady()
	{
		// Ready only at exactly zero, so callers that lower the count with negative deltas must
		// land on zero, not below it.
		return dependencyCount == 0;
	}

	public JoinLevel getJoinLevel()
	{
		return (joinLevel);
	}

	public void addDependency(int delta)
	{
		dependencyCount += delta;
	}

	/**
	 * Registers this step with every level on the entry's path and records the level in a set. The
	 * count is then reset to the set's size rather than increased, so duplicate levels count once
	 * and a second call counts the union of levels.
	 */
	void addPaths(JoinEntry entry) throws dbexcpException
	{
		collxnIEnumerator pathEnum = entry.getPathItems();
		while (pathEnum.hasMoreElements())
		{
			JoinLevel level = (JoinLevel) pathEnum.nextElement();
			level.addStep(this);
			levels.add(level);
		}
		dependencyCount = levels.size();
	}

	collxnSet getLevels()
	{
		return levels;
	}

	int getLevelCount()
	{
		return levels.size();
	}

	collxnIEnumerator getLevelEnumerator()
	{
		return levels.elements();
	}

	/**
	 * Orders by stored cost under each node's current plan node; for costs 12.5 and 3.0 the
	 * difference 9.5 maps to 1. Both nodes need a cost stored for their current plan node.
	 */
	public int compareTo(Object item)
	{
		double result = getStoredCost() - ((BasePlanNode) item)
				.getStoredCost();
		return result == 0 ? 0 : result < 0 ? -1 : 1;
	}

	/**
	 * The cost is filed under the plan node current at this call; calling setPlanNode later makes
	 * getStoredCost look under a different key.
	 */
	public void storeCost() throws dbexcpException
	{
		double cost = computeCost();

		costs.put(planNode, new Double(cost));
	}

	public void finishLevel() throws dbexcpException
	{
		joinLevel.finish();
	}

	public double getStoredCost()
	{
		return ((Double) costs.get(planNode)).doubleValue();
	}

	public void removeCost()
	{
		costs.remove(planNode);
	}

	public double getPlanCost()
	{
		return planNode.getCost();
	}

	public void setCost(double cost)
	{
		planNode.setCost(cost);
	}

	public double getSelectivity()
	{
		return planNode.getSelectivity();
	}

	public double getRowEstimate() throws dbexcpException
	{
		return planNode.getRowEstimate();
	}

	public RowHandle getRowHandle()
	{
		return joinLevel.getRowHandle();
	}

	public JoinLevel getOwner()
	{
		return joinLevel;
	}

	public boolean isOuterFlag()
	{
		return outerFlag;
	}

	public boolean isRemovedFlag()
	{
		return removedFlag;
	}

	public collxnVector getPathItems()
	{
		return pathItems;
	}

	public boolean isRangeOnly()
	{
		return false;
	}

	public PlanNode getPlanNode()
	{
		return planNode;
	}

	public PlanNode getAltPlanNode()
	{
		return altPlanNode;
	}

	public boolean isOrdered()
	{
		return false;
	}

	public void setOuterFlag(boolean flag)
	{
		outerFlag = flag;
	}

	public void setRemovedFlag(boolean flag)
	{
		removedFlag = flag;
	}

	public void setPathItems(collxnVector vector)
	{
		pathItems = vector;
	}

	public void setPlanNode(PlanNode plan)
	{
		planNode = plan;
	}

	public void setAltPlanNode(PlanNode plan)
	{
		altPlanNode = plan;
	}

	public void setJoinLevel(JoinLevel level)
	{
		joinLevel = level;
	}

	abstract protected double computeCost() throws dbexcpException;

	/**
	 * getRowEstimate can throw, so any exception is turned into a message string instead of being
	 * propagated.
	 */
	public String toString()
	{
		try
		{
			return "General: (Cost: " + getStoredCost() + " Dependency count: "
					+ dependencyCount + " Output Rows: " + getRowEstimate()
					+ ")";
		}
		catch (Exception e)
		{
			return "exception encountered for toString on optmzrTablePlan" + e;
		}
	}

	/**
	 * The clone is added to every level this node belongs to, and its count starts again at the
	 * full level count rather than copying this node's current count. Stored costs and altPlanNode
	 * are not carried over, so the clone needs storeCost before its stored cost is read.
	 */
	void copyTo(BasePlanNode clone) throws dbexcpException
	{
		collxnIEnumerator e = levels.elements();
		while (e.hasMoreElements())
		{
			JoinLevel level = (JoinLevel) e.nextElement();
			level.addStep(clone);
			clone.levels.add(level);
		}
		clone.dependencyCount = clone.levels.size();
		clone.planNode = planNode;
		clone.joinLevel = joinLevel;
		clone.outerFlag = outerFlag;
		clone.removedFlag = removedFlag;
		clone.pathItems = pathItems;
	}

}
