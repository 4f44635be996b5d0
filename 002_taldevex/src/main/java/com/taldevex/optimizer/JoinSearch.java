/*
 * Costs one relation at a given join level by trying each of its access paths. getTotalCost keeps
 * the paths that fit within the context's cost bound, and at level 1 it also tightens that bound.
 * finalizePlan then re-checks each kept path against the bound and expands the plan from it.
 * Between relation.fix and relation.reset both methods read the relation's results, and
 * finalizePlan needs the paths that getTotalCost collected.
 */
package com.taldevex.optimizer;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

public class JoinSearch extends PlanNode
{
	/**
	 * level becomes the end index and start becomes the offset; the bound-count check in
	 * getTotalCost compares against the start index.
	 */
	public JoinSearch(PlanOptimizer optimizer, JoinSearchNode node, int level, int start)
    throws dbexcpException
	{
		super(optimizer,node,null);
		setEndIndex(level);
		setOffset(start);
	}
	double estimateCost()
	{
		return 0.0;
	}
	boolean getTotalCost()
    throws dbexcpException
    {
        relation.fix();
        boolean ready = true;
        // The relation counts as ready when its descriptor is not fixed or when the context
        // reports it ready.
        if (!descriptor.isFixed() || context.isReady(relation))
        {
            ready = true;
        }
        else
        {
            ready = false;
        }
        // It must also be next in order, and any nonzero bound count must equal the start index.
        if (!context.isNextInOrder(relation) ||
            (descriptor.getBoundCount() != 0 &&
            descriptor.getBoundCount() != getStartIndex()))
        {
            ready = false;
        }
        double orderCost = 0.0;
        double joinCost = 0.0;
		collxnIEnumerator enumerator = relation.getResults().elements();
        while (enumerator.hasMoreElements())
        {
            OptmzrScan access = (OptmzrScan) enumerator.nextElement();
            // Accesses that are not ready are skipped before costing, so they get no cached cost.
            access.prepare();
            if (!access.isReady())
            {
                continue;
            }
            // The cost model is set only for the duration of computeCost, because
            // FullTableScan.estimateCost reads its end index.
            access.setCostModel(this);
            access.computeCost();
            access.setCostModel(null);
            // An unready relation still costs each access but adds no paths.
            if (!ready)
            {
                continue;    // pruning
            }
            // At level 1 with ORDER BY or GROUP BY, ordering and join estimates count toward the
            // bound check.
            if (getEndIndex() == 1 &&
                (context.getQueryBlock().getOrderBy() != null ||
                context.getQueryBlock().getGroupBy() != null))
            {
                estimateCardinality();
                orderCost = context.estimateOrderedCost(access, getCardinality());
                joinCost = context.estimateJoinCost(access, getCardinality());
            }
            // This prunes an access whose total cost exceeds the context's current bound.
            if (!context.withinBound(access.getCachedCost() + orderCost + joinCost))
            {
                continue;
            }
            addPath(access);
            // At level 1 this one scan is a complete plan, so its total becomes the new bound and
            // later accesses must beat it.
            if (getEndIndex() == 1)
            {
                double cost = access.getCachedCost();
                setOwnCost(cost);
                setPathTail(access);
				collxnVector plan = new collxnVector();
                plan.addElement(this);
                context.setBound(cost + orderCost + joinCost, plan);
            }
        }
        if (getCardinality() <= 0.0)
        {
            estimateCardinality();
        }
        // The relation's cost is set to the cost factor whether or not any path survived.
        relation.setCost(getCostFactor());
        // paths stays null when no access passed the checks, and the method then reports false.
        if (paths != null)
        {
            relation.reset();
            return true;
        }
        relation.reset();
        return false;
    }
    /**
     * The bound may have tightened since getTotalCost, so each path is re-checked before
     * generatePlans runs with it as head and current plan.
     */
    void finalizePlan()
    throws dbexcpException
    {
        relation.fix();
		collxnIEnumerator enumerator = paths.elements();
        while (enumerator.hasMoreElements())
        {
            headPath = (OptmzrScan) enumerator.nextElement();
            headPath.setCostModel(null);
            context.setCurrentPlan(headPath);
            double cost = headPath.getCachedCost();
            setOwnCost(cost);
            if (context.withinBound(cost))
            {
                generatePlans();
            }
        }
        relation.reset();
    }

}
