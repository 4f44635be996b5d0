package com.taldevex.optimizer;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnSet;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.ExprList;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.TableRef;
import com.taldevex.set.QueryNode;
import com.taldevex.sort.sortISortable;

/**
 * The base class for candidate scans in the optimizer graph; it tracks the relations that feed it,
 * the residual filters it must apply, and a cost that depends on its cost model.
 */
public abstract class OptmzrScan implements OptmzrNode, sortISortable
{

    // Number of incoming dependency arcs waiting for expressions from
    // other predicates or operands
    private int dependencies = 0;

    // The set of relations feeding raw operands into this scan
    private collxnSet members = new collxnSet();

    // The primary cost model associated with this scan
    private PlanNode costModel = null;

    // Costs cached per cost model
    private collxnHashtable costCache = new collxnHashtable();

    // The relation which owns this scan instance
    private OptmzrRelation parent = null;

    // This scan is necessary for data materialization
    private boolean materialized = false;

    private boolean ordered = false;

    // The ordered collection of ordering expressions
    private collxnVector orderKeys = null;

    // A collection of residual filters deemed unevaluated by this
    // scan's main cost model
    private collxnVector filters = new collxnVector(10);

    // A collection of deferred residual filters
    private collxnVector deferredFilters = new collxnVector(2);

    // The cost estimated for this scan
    private double cachedCost;


    // Determine if the scan is satisfied with respect to its dependencies
    public boolean isReady()
    {
        return dependencies == 0;
    }

    /**
     * Scans are ordered by cost ascending; the sign of the difference is used rather than casting
     * it to int, which would round small differences to 0.
     */
    public int compareTo(Object obj)
        throws dbexcpException
    {
        OptmzrScan scan = (OptmzrScan) obj;

        double left = getCost();
        double right = scan.getCost();
        double diff = left - right;
        return diff == 0 ? 0 : (diff < 0 ? -1 : 1);
    }

    public String toString()
    {
        // getCost may throw, so the failure is reported in the returned text instead.
        try
        {
            return "General: (Cost: " + getCost() + " Dependency count: " +
                dependencies + ")";
        }
        catch (Exception e)
        {
            return "exception encountered for toString on optmzrScan" + e;
        }
    }


    OptmzrRelation getParent()
    {
        return parent;
    }

    void setParent(OptmzrRelation plan)
    {
        parent = plan;
    }

    TableRef getOutput()
    {
        return parent.getTableRef();
    }

    /**
     * With no cost model the scan is treated as filtering nothing.
     */
    double getCostFactor()
    {
        if (costModel == null ) {
             return 1.0;
        }
        return costModel.getSelectivity();
    }

    PlanNode getCostModel()
    {
        return costModel;
    }

    void setCostModel(PlanNode input)
    {
        costModel = input;
    }

    void addDependencies(int input)
    {
        dependencies += input;
    }

    /**
     * Registers this scan as a dependent of every relation the candidate's predicate feeds, then
     * resets the dependency count to the number of distinct members.
     */
    void addCandidates(AccessCandidate candidate)
        throws dbexcpException
    {
        collxnIEnumerator ii = candidate.getScanEnumerator();
        while (ii.hasMoreElements())
        {
            OptmzrRelation relation = (OptmzrRelation) ii.nextElement();
            relation.addDependent(this);
            members.addElement(relation);
        }

        dependencies = members.size();
    }

    collxnSet getMembers()
    {
        return members;
    }

    int getMemberCount()
    {
        return members.size();
    }

    collxnIEnumerator getMemberEnumerator()
    {
        return members.elements();
    }

    abstract QueryNode createSetOperator(boolean mat)
        throws dbexcpException;

    void propagate()
        throws dbexcpException
    {
        parent.propagateConditions();
    }

    // Estimate the cost of this plan node
    void computeCost()
        throws dbexcpException
    {
        cachedCost = estimateCost();
    }

    void cacheCost(PlanNode node, double price)
        throws dbexcpException
    {
        Double wrapper = new Double(price);
        costCache.put(node, wrapper);
    }

    /**
     * A cost cached for the current cost model takes precedence; otherwise the value from
     * computeCost or setCachedCost is used.
     */
    double getCost()
        throws dbexcpException
    {
        if(costModel != null)
        {
            Object costObject = costCache.get(costModel);
            if(costObject != null)
            {
                Double cost = (Double) costObject;
                return cost.doubleValue();
            }
        }
        return cachedCost;
    }

    double getCachedCost()
    {
        return cachedCost;
    }

    void setCachedCost(double input)
    {
        cachedCost = input;
    }

    /**
     * Only the entry for the current cost model is dropped; cachedCost itself is kept.
     */
    void clearCachedCost()
    {
        if(costModel != null)
        {
            costCache.remove(costModel);
        }
    }

    boolean isMaterialized()
    {
        return materialized;
    }

    void setMaterialized(boolean input)
    {
        materialized = input;
    }

    boolean isOrdered()
    {
        return ordered;
    }

    void setOrdered(boolean clue)
    {
        ordered = clue;
    }

    collxnVector getOrderKeys()
    {
        return orderKeys;
    }

    void setOrderKeys(collxnVector input)
    {
        orderKeys = input;
    }

    // Indicate whether this operation has already applied a filter plan
    boolean isFiltered()
    {
        return false;
    }

    // Used to indicate whether a scan is (or soon will be) pipeline blocker
    boolean isBlocking()
    {
        return false;
    }

    collxnVector getFilters()
    {
        return filters;
    }

    collxnVector getDeferredFilters()
    {
        return deferredFilters;
    }

    // Copy this scan's members and settings into newScan
    void copyTo(OptmzrScan newScan)
        throws dbexcpException
    {
        collxnIEnumerator ii = members.elements();
        while (ii.hasMoreElements())
        {
            OptmzrRelation relation = (OptmzrRelation) ii.nextElement();
            relation.addDependent(newScan);
            newScan.members.addElement(relation);
        }

        newScan.dependencies = newScan.members.size();
        newScan.costModel = costModel;
        newScan.parent = parent;
        newScan.materialized = materialized;
        newScan.ordered = ordered;
        newScan.orderKeys = orderKeys;
    }

    /**
     * Returns null rather than an empty list when there are no filters.
     */
    ExprList buildFilterSet()
        throws dbexcpException
    {
        ExprList filterList = null;
        if(filters.size() > 0)
        {
            filterList = new ExprList();
            for(collxnIEnumerator fe = filters.elements();
                fe.hasMoreElements();)
            {
                OptmzrPredicate predicate = (OptmzrPredicate) fe.nextElement();
                filterList.addExpression(predicate.getExpression());
            }
        }
        return filterList;
    }

    ExprList buildDeferredFilterSet()
        throws dbexcpException
    {
        ExprList deferredSet = null;
        if(deferredFilters.size() > 0)
        {
            deferredSet = new ExprList();
            for(collxnIEnumerator fe = deferredFilters.elements();
                fe.hasMoreElements();)
            {
                OptmzrPredicate predicate = (OptmzrPredicate) fe.nextElement();
                deferredSet.addExpression(predicate.getExpression());
            }
        }
        return deferredSet;
    }

    // Collect all available residual filters on which this scan is
    // logically dependent
    void collectFilters()
        throws dbexcpException
    {
        // Filters are collected only once; a scan that found no filters at all will search again
        // on every call.
        if (filters.size() != 0 || deferredFilters.size() != 0)
        {
            // Already filter list computed
            return;
        }

        // Null entries in the predicate sets are skipped.
        collxnVector[] predicateSet = getParent().getPredicateSets();

        for(int pc = 0; pc < predicateSet.length; pc++)
        {
            collxnVector checkSet = predicateSet[pc];
            if(checkSet != null)
            {
                for(int pp = 0; pp < checkSet.size(); pp++)
                {
                    OptmzrPredicate predicate =
                        (OptmzrPredicate)checkSet.elementAt(pp);
                    // Predicates this scan consumes itself, and those already satisfied by
                    // sorting, are not repeated as residual filters.
                    if(!acceptsPredicate(predicate) && !(predicate.isSorted()))
                    {
                        // Classify this predicate as either a primary filter
                        // for the scan or a deferred filter
                        if(predicate.isMerged())
                        {
                            if(predicate.isComplete())
                            {
                                deferredFilters.addElement(predicate);
                            }
                            else
                            {
                                // Incomplete merged predicates go in front of complete ones, so
                                // they appear first in the deferred filter list.
                                deferredFilters.insertElementAt(predicate, 0);
                            }
                        }
                        else
                        {
                            filters.addElement(predicate);
                        }
                    }
                }
            }
        }
    }

    // Determine whether this scan will consume the given predicate
    boolean acceptsPredicate(OptmzrPredicate predicate)
        throws dbexcpException
    {
        return false;
    }

    double getSelectivity()
    {
        return 1.0;
    }

    protected abstract double estimateCost()
        throws dbexcpException;
}
