package com.taldevex.optimizer;

import com.taldevex.bexp.BooleanExpression;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.ExpressionList;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.set.JoinScanPlan;
import com.taldevex.set.QueryNode;
import com.taldevex.set.AbstractSetNode;

/**
 * A join plan that evaluates the join predicates not applied by the chosen
 * input scan on each row of that scan.
 */
public class NestedLoopJoinPlan extends PredicatedPlanNode
{
	// cost recorded for each input scan
	private collxnHashtable costByInput = new collxnHashtable();

	public NestedLoopJoinPlan(PlanOptimizer optimizer, JoinSearchNode node, PlanNode plan)
		throws dbexcpException
	{
		super(optimizer, node, plan);
	}

	/**
	 * Returns the cost recorded for the current input scan.
	 */
	double getCost()
	{
    // Expects a cost recorded through putCost for the current headPath.
    Double cost = (Double)costByInput.get(headPath);
    return cost.doubleValue();
	}
		
	/**
	 * Collects the predicates that the chosen scan does not apply itself.
	 */
	ExpressionList buildCommand()
		throws dbexcpException
  {
		// Stays null when the scan accepts every predicate.
		ExpressionList predSet = null;
		OptmzrScan scan = getBestScan();

		for(collxnIEnumerator e = super.predicates.elements(); e.hasMoreElements();)
		{
			OptmzrPredicate next = (OptmzrPredicate)e.nextElement();

			if(scan.acceptsPredicate(next))	
				continue;

			BooleanExpression expr = next.getExpression();
			
			if(predSet == null)
				predSet = new ExpressionList();

			predSet.addExpression(expr);
		}
		
		return predSet;
	}
	
	/**
	 * Record the cost of this plan
	 */
	void putCost(OptmzrScan scan, double cost)
	{
		costByInput.put(scan, new Double(cost));
	}
	
	/**
	 * Estimate the processing cost for the input
	 */
	double estimateInputCost(OptmzrScan input)
		throws dbexcpException
	{	
		double extraCost = 0;

		// get the number of predicates not applied by the input
		int processableCount = 0;
		
		// A single-member input is charged for every predicate; only multi-member inputs are asked
		// which predicates they apply.
		if(input.getMemberCount() > 1) 
		{
			for(int i = 0; i < super.predicates.size(); i++) 
			{
				OptmzrPredicate pred = (OptmzrPredicate)super.predicates.elementAt(i);			
				
				if(input.acceptsPredicate(pred) == false) 
					processableCount++;
			}
		}
		else
		{
			processableCount = super.predicates.size();
		}
		
		// comparison cost per row+predicate
		if(processableCount > 0)
		{
			// Example: 1000 rows, selectivities 0.5 and 0.1, and 2 predicates give
			// 1000*0.05*2*0.000002 = 0.0002.
			extraCost = descriptor.getRowCount()*
				getSelectivity()*input.getSelectivity()*
				processableCount*.000002;
		}
		
		// add the cost of the secondary predicates
		if(secondaryPredicates != null) 
		{
			extraCost +=
				(descriptor.getRowCount()*
				getSelectivity()*
				input.getSelectivity()*
				(double)secondaryPredicates.size()*.000002);
		}
			
		return extraCost;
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
			// headPath must be set before getCost, which looks up the cost recorded for it.
			headPath = (OptmzrScan)e.nextElement();

			// The scan reads this plan as its cost model while estimating.
			headPath.setCostModel(this);

			// total cost is the cost of the scan plus the cost of the
			// predicates plus the running cost
			double tCost = headPath.getCost() + getCost() + getRunningCost();
			setOwnCost(tCost); 
			
			if(context.accepts(tCost)) 
			{
				generatePlans();
			}
		}

		relation.end();
	}
	
	/**
	 * Builds the set node for this plan
 	 */
	public AbstractSetNode getTotalCost()
		throws dbexcpException
	{
		ExpressionList predSet = buildCommand();

		ExpressionList unusedFilter = getUnusedFilters();

		// The best scan replaces headPath before the set operator is built from it.
		headPath = getBestScan();

		headPath.setCostModel(this);

		QueryNode scanExpr = headPath.createSetOperator(false); // downLevel

		AbstractSetNode root = new JoinScanPlan(scanExpr, predSet, unusedFilter);

		root.setSortSpec(this);
		return root;
	}
}
