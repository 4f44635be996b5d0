package com.taldevex.optimizer;

import com.taldevex.bexp.BinaryComparison;
import com.taldevex.bexp.BooleanExpression;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.ExpressionList;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Operand;
import com.taldevex.hash.HashTable;
import com.taldevex.set.HashJoinSetNode;
import com.taldevex.set.QueryNode;
import com.taldevex.set.AbstractSetNode;
import com.taldevex.sort.ExternalSorter;

/**
 * A plan to represent a hash join that joins the child plan through
 * equality join predicates.
 */
class HashJoinPlan extends PredicatedPlanNode
{
	private collxnVector joinPredicates = new collxnVector(5);
	/**
	 * Product of the costs of the extracted join predicates; it stays 1 until extractEquiJoinKeys
	 * finds one.
	 */
	private double selectivity = 1.0;
	private double cost = 0.0;

	private boolean hashed = false;
	private collxnVector buildKeys = new collxnVector(5);
	private collxnVector probeKeys = new collxnVector(5);
	/**
	 * Built only when hashed is set; otherwise it is passed on as null.
	 */
	private collxnVector spillKeys = null;
	private long buildRows = 0;
	private int partitionCount = 0;
	private NestedLoopJoinPlan fallbackPlan = null;

	public HashJoinPlan(PlanOptimizer optimizer, JoinSearchNode node, PlanNode plan)
		throws dbexcpException
	{
		super(optimizer, node, plan);
	}

	double getCost()
	{
		return cost;
	}
	
	collxnVector getJoinPredicates()
	{
		return joinPredicates;
	}

	boolean isHashed()
	{
		return hashed;
	}

	void setFallbackPlan(NestedLoopJoinPlan plan)
	{
		fallbackPlan = plan;
	}

	/**
	 * Collects the remaining predicates of the plan.
	 */
	ExpressionList buildCommand()
		throws dbexcpException
	{
		ExpressionList predSet = null;

		for(collxnIEnumerator e = super.predicates.elements(); e.hasMoreElements();) 
		{
			OptmzrPredicate next = (OptmzrPredicate)e.nextElement();
			
			BooleanExpression expr = next.getExpression();

			if(predSet == null)
				predSet = new ExpressionList();

			predSet.addExpression(expr);
		}
	
		return predSet;
	}
	
	/**
	 * Estimate the IO and CPU cost of this plan
	 */
	void estimateHashJoin()
		throws dbexcpException
	{
		// Relies on buildKeys and selectivity as filled by extractEquiJoinKeys.
		double rowFactor = getJoinNode().getRowFactor();
		double multiplier = 1.0;
		
		// Any row factor other than 1 adds a 20% margin.
		if(rowFactor != 1.0)
			multiplier = 1.2;

		// Example: 1000 rows at factor 0.5 give 500. The margin is applied to buildRows only at
		// the end, so the costs below use 500 while the set node gets 600.
		buildRows = ((long) Math.ceil(descriptor.getRowCount() * rowFactor));

		int originalTupleSize = ExternalSorter.estimateRowSize(buildKeys);

		// estimate how big the hashtable will be in rows
		collxnVector estimateStats = new collxnVector(1);

		estimateStats.addElement(descriptor);
		int adjustedSize = HashTable.estimateSize(estimateStats);
	
		// figure out how big the memory footprint will be from the 
		// hashtable build
		int keyColumnCount = buildKeys.size();
		int valueColumnCount = descriptor.getColumnCount()-keyColumnCount;
		
		partitionCount = HashTable.estimateRowSize
			(keyColumnCount, valueColumnCount, adjustedSize);
		
		// get max slots for buffer
		int estimateRowCount = HashTable.estimateRowCount
			(partitionCount, getEndIndex()-1);

		// hashed is set when the build rows with margin exceed the row count estimated for the
		// buffer.
		if(buildRows*multiplier > estimateRowCount)
		{
			hashed = true;
		}

		// start with build and probe cost
		double hashBuildCost = estimateBuildCost
			(adjustedSize, originalTupleSize);
				
		double probeSelectivity = getSelectivity();
	
		double probeCost = estimateProbeCost(originalTupleSize, probeSelectivity);

		cost = hashBuildCost + probeCost;

		if(hashed == true) 
		{	
			spillKeys = buildSpillKeys();
		}

		// add for predicates applied
		if(super.predicates.size() > 0)
		{
			cost += (buildRows*getSelectivity()*selectivity*super.predicates.size()*.000002);
		}

		if(super.secondaryPredicates != null) {
			cost +=
				(buildRows*getSelectivity()*
				selectivity*
				super.secondaryPredicates.size()*.000002);
		}

		buildRows = (long)(buildRows*multiplier);
	}
	
	/**
	 * Estimates cost of creating a hash table
	 */
	double estimateBuildCost(int adjustedSize, int originalTupleSize) 
	{
		// microsecs per hash build
		double buildCost = (double)adjustedSize*.000001;

		// partition cost
		double partitionCost = (double)partitionCount*.0000002;

		// key comparison cost
		int keyCols = 6;
		int fixedCmpCost = 35;
		
		// Per build row, with tuple size 20, the comparison term is 0.000000001*(6*20+35) =
		// 0.000000155.
		return buildRows * (buildCost + partitionCost +
			.000000001*(keyCols*originalTupleSize+fixedCmpCost));
	}
 
 	/**
	 * Estimates cost of reading a hash table
	 */ 
	double estimateProbeCost(int originalTupleSize, double probeSelectivity) 
	{
		// tuple comparison cost per probe
		int keyCols = 6;
		int fixedCmpCost = 35;
		double probeCost = (double)probeSelectivity*
			((((double)keyCols*(double)originalTupleSize)+
			(double)fixedCmpCost)*.000000001);
		
		// hashing cost per probe
		probeCost += (((double)probeSelectivity*.0000024));

		// cost per matching build row
		double collisionCostFactor = ((double)originalTupleSize*.0000006);
			
		// The last term charges each probe for the matching build rows times their comparison
		// cost.
		return probeCost+((double)selectivity*buildRows*probeSelectivity*collisionCostFactor);
	}
 
	/**
	 * find join predicates from the predicate list and use them as hash keys
	 */
	void extractEquiJoinKeys() 
	{
		collxnVector newPreds = 
			new collxnVector(super.predicates.size());

		for(int i = 0; i < super.predicates.size(); i++) 
		{	
			boolean joinPred = false;
		    Operand keyOp = null;
			Operand probeOp = null;

			OptmzrPredicate next = (OptmzrPredicate)
				super.predicates.elementAt(i);

			BooleanExpression expr = next.getExpression();

			// Only predicates that are not complete, use operator 1 and span exactly two tables
			// qualify.
			if(expr instanceof BinaryComparison
				&& next.isComplete() == false
				&& expr.getOperator() == 1
				&& next.getPairCount() == 2)
			{
				// keep the join predicates out of the list
				int lTab = next.getTableAt(0);
				int rTab = next.getTableAt(1);

				int mTab = getJoinNode().getTableId();

				// When both sides or neither side is on this member's table, the predicate stays
				// in the list.
				if(lTab == mTab && rTab != mTab)
				{
					// left side is on member, right side is not
					keyOp = expr.getOperand(0);
					probeOp = expr.getOperand(1);
				}
				else if(rTab == mTab && lTab != mTab)
				{
					// right side is on member, left side is not
					keyOp = expr.getOperand(1);
					probeOp = expr.getOperand(0);
				}

				if(keyOp != null)
				{
					joinPred = true;
					// probeKeys, buildKeys and joinPredicates grow together, so index i refers to
					// the same predicate in each.
					probeKeys.addElement(probeOp);
					buildKeys.addElement(keyOp);
					joinPredicates.addElement(next);

          selectivity *=  			
						next.getCost();
				}
        
			}

			if(joinPred == false)
				newPreds.addElement(next);
		}

		// replace the list with the remaining predicates
		if(newPreds.size() == 0) 
		{
			// An empty remainder is replaced by the shared m_nullVector.
			super.predicates = collxnVector.m_nullVector;
		} 
		else 
		{
			super.predicates = newPreds;
		}
	}

	/**
	 * Costs each input path and generates plans for those whose
	 * total cost is accepted.
	 */
	void optimizeInputs()
		throws dbexcpException
	{				
		relation.begin();

		for(collxnIEnumerator e = paths.elements(); e.hasMoreElements();)
		{
			headPath = (OptmzrScan)e.nextElement();
			
			// The scan is costed without this plan as its model, and its cached cost is used.
			headPath.setCostModel((PlanNode)null);
			
			// total cost is the cost of the scan plus the cost of the
			// join plus the running cost
			double tCost = headPath.getCachedCost() + getCost() + getRunningCost();
			setOwnCost(tCost);
			
			if(context.accepts(tCost))
				generatePlans();
		}
		
		relation.end();
	}
	
	/**
	 * Creates the plan and constructs sub plans
	 */
	AbstractSetNode getTotalCost()
		throws dbexcpException
	{
		ExpressionList lastFilter    = buildCommand();
		ExpressionList immedFilters  =  getUnusedFilters();

		headPath = getBestScan();
		headPath.setCostModel((PlanNode)null);
		QueryNode leftScan = headPath.createSetOperator(false); // downLevel

		HashJoinSetNode root = new
			HashJoinSetNode(leftScan, lastFilter, immedFilters, 
			joinPredicates, buildKeys, hashed, probeKeys, spillKeys, 
			buildRows, partitionCount, getRank());

		root.setSortSpec(this);
		// fallbackPlan stays null unless setFallbackPlan was called.
		root.setExecutor(fallbackPlan);
		return root;
	}
}
