package com.taldevex.optimizer;

import com.taldevex.bexp.Expression;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnSet;

/**
 * A node of the optimizer's dependency graph that wraps one predicate expression, tracks the scans
 * it feeds and records up to two table/column pairs it reads.
 */
public class OptmzrPredicate implements OptmzrNode
{

    // The expression tree containing the predicate information
    private Expression expression  = null;

    // Number of incoming dependency arcs waiting for expressions from
    // other predicates or operands
    private int dependencyCount = 0;

    // The set of relations to whom this predicate is feeding information
    private collxnSet scans = new collxnSet();

    // True if the information necessary to evaluate this predicates
    // expression has been resolved
    private boolean resolved = false;

    // True if the predicate belongs to an outer query tree
    private boolean outer = false;

    /**
     * Marks a predicate that collectFilters places among the deferred filters rather than the
     * primary ones.
     */
    private boolean merged = false;

    /**
     * Among merged predicates, complete ones are appended to the deferred list and incomplete ones
     * are placed at its front.
     */
    private boolean complete = false;

    // The number of table/column pairs recorded by addPair
    private int pairCount = 0;

    // An array of the tables/column pairs consumed by this predicate,
    // each encoded as table * 1000000 + column
    private int pairs[] = { -1, -1 };

    // The cost associated with accepting this predicate
    private double cost = -1;

    private boolean indexed = false;

    private boolean sorted = false;


    public OptmzrPredicate(Expression input)
    {
        expression = input;
    }

    public OptmzrPredicate(Expression input, boolean nesting)
    {
        expression = input;
        outer = nesting;
    }


    /**
     * A predicate is ready only once all its dependency arcs are satisfied and it has not yet been
     * resolved, so it is handed out at most once.
     */
    public boolean isReady()
    {
        return !resolved && (dependencyCount == 0);
    }

    public Expression getExpression()
    {
        return expression;
    }

    public double getCost()
    {
        return cost;
    }

    public void setCost(double price)
    {
        cost = price;
    }

    public boolean isIndexed()
    {
        return indexed;
    }

    public void setIndexed(boolean clue)
    {
        indexed = clue;
    }

    public boolean isSorted()
    {
        return sorted;
    }

    public void setSorted(boolean clue)
    {
        sorted = clue;
    }

    /**
     * Negative columns are ignored and duplicates are not counted twice; for table 3 and column 7
     * the stored value is 3000007, so columns must stay below 1000000.
     */
    public void addPair(int a, int b)
    {
        if (b >= 0)
        {
            int pair = (a*1000000)+b;
            if ( !(pairs[0] == pair) && !(pairs[1] == pair))
            {
                // Only the first two distinct pairs are stored, but pairCount keeps growing so
                // callers can tell that more than two were seen.
                if (pairCount < 2)
                {
                    pairs[pairCount] = pair;
                }
                pairCount++;
            }
        }
    }

    public int[] getPairs()
    {
        return pairs;
    }

    public int getPairCount()
    {
        return pairCount;
    }

    // Returns the column for the given table, -1 if none, -2 if both
    // pairs refer to that table
    public int getColumnFor(int targetTable)
    {
        // With no pairs, or with more than the two that could be stored, the pairs cannot describe
        // the predicate, so no column is reported.
        if ((pairCount == 0) || (pairCount > 2))
        {
            return -1;
        }
        int answer = -1;
        if ((pairs[0]/1000000) == targetTable)
        {
            answer = pairs[0]%1000000;
        }
        if (pairCount == 2)
        {
            if ((pairs[1]/1000000) == targetTable)
            {
                if (answer != -1)
                {
                    answer = -2;
                }
                else
                {
                    answer = pairs[1]%1000000;
                }
            }
        }
        return answer;
    }

    /**
     * Side must be 0 or 1; a slot that was never filled still holds -1, which decodes to table 0.
     */
    public int getTableAt(int side)
    {
        return (pairs[side] / 1000000);
    }

    public int getColumnAt(int side)
    {
        return (pairs[side] % 1000000);
    }

    /**
     * The dependency count is reset to the number of distinct scans, replacing any count added
     * earlier through addDependencies.
     */
    void addScan(OptmzrRelation plan)
    {
        scans.addElement(plan);
        dependencyCount = scans.size();
    }

    void addDependencies(int input)
    {
        dependencyCount += input;
    }

    collxnSet getScans()
    {
        return scans;
    }

    int getScanCount()
    {
        return scans.size();
    }

    collxnIEnumerator getScanEnumerator()
    {
        return scans.elements();
    }

    boolean isOuter()
    {
        return outer;
    }

    boolean isMerged()
    {
        return merged;
    }

    boolean isComplete()
    {
        return complete;
    }


    public void setExpression(Expression input)
    {
        expression = input;
    }

    void setResolved(boolean truth)
    {
        resolved = truth;
    }

    public void setMerged(boolean input)
    {
        merged = input;
    }

    public void setComplete(boolean truth)
    {
        complete = truth;
    }
}
