package com.taldevex.optimizer;

import com.taldevex.bexp.BexpConstants;
import com.taldevex.bexp.BooleanExpression;
import com.taldevex.bexp.LikeExpression;
import com.taldevex.cast.CastGeneric;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnSet;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.CommandBase;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.def.TableDefinition;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.StringValue;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Operand;
import com.taldevex.exp.FunctionCall;
import com.taldevex.exp.ColumnNode;
import com.taldevex.exp.BufferedFunction;
import com.taldevex.exp.FunctionNode;
import com.taldevex.exp.MaxAggregate;
import com.taldevex.exp.MinAggregate;
import com.taldevex.optdirect.DistinctOption;
import com.taldevex.optdirect.OptDirectives;
import com.taldevex.optdirect.IndexDirective;
import com.taldevex.query.QueryBlock;
import com.taldevex.query.CompositeExpression;
import com.taldevex.query.QueryCostPlan;
import com.taldevex.ref.TableRef;
import com.taldevex.ref.ColumnBinding;
import com.taldevex.set.LikeScanNode;
import com.taldevex.update.UpdateExecutionContext;

/**
 * Node in the Join Search Tree. Store all join predicates that
 * eventually partake in the query.
 */
public class JoinSearchNode implements OptmzrNode, BexpConstants
{
    // The join predicates for this Join Node
    private collxnVector predicates = new collxnVector();

    // Scans whose levels follow the levels of this node.
    private collxnSet dependents = new collxnSet();

    // The context to optimize the query.
    private PlanOptimizer context = null;

    // Predicates placed per column, plus two extra buckets at the end.
    private collxnVector[] buckets = null;

    // Number of entries at the head of each bucket that survive a reset
    private int[] bucketStarts = null;

    // The cost of the Join Node
    private double cost = 0;

    /*
     * Set to true when fix places ready predicates in buckets.
     * Reset the same when unfix occurs.
     */
    private boolean changed = false;

    /*
     * Set to true once compact has moved single scan predicates
     * into buckets.
     */
    private boolean compacted = false;

    /*
     * Simple flag to indicate execution of Fix
     */
    private boolean fixed = false;

    // Candidate scan plans generated for this node.
    private collxnVector results = new collxnVector();

    // List of possible primary terms
    private collxnVector primaryTerms = new collxnVector();

    // Range terms over a single scan
    private collxnVector equalityTerms = new collxnVector();

    // Non-range terms over several scans
    private collxnVector otherTerms = new collxnVector();

    // Range terms over several scans
    private collxnVector nonFirstTerms = new collxnVector();

    // Set when the current index covers every column bound on the table.
    private boolean outerJoin = false;

    // Set when the current index holds a column changed by an update command.
    private boolean ordered = false;

    // The table scanned by this node
    private TableRef tableRef = null;

    /*
     * Done flag to indicate review for indexablity
     */
    private boolean done = false;

    // True if grouped results can be forwarded.
    private boolean grouped = false;

    // True if results can be sorted.
    private boolean sortable = false;

    // Expressions used to sort results.
    private collxnVector orderExprs = null;

    // The level of this node
    private int index = 0;

    // Set if node was fixed by hint
    private boolean resolved = false;

    // Set if no more iterations can be performed on the node
    private boolean exhausted = false;

    /**
     * Default Constructor for <code>JoinSearchNode</code>. Set context
     * and application level structures.
     *
     * @param context a context to optimize the plan.
     * @param tableRef the table under consideration.
     * @param index the index counter for reference.
     */
    public JoinSearchNode(PlanOptimizer context, TableRef tableRef, int index)
    {
        this.context = context;
        this.tableRef = tableRef;
        this.index = index;
        // There is one bucket per column id from 0 to getMaxColumnId, plus two extra buckets. For
        // example, a max id of 4 gives 7 buckets, with 5 and 6 as the extras.
        buckets =
          new collxnVector[this.tableRef.getTableDef().getMaxColumnId() + 1 + 2];
        // This array runs parallel to buckets and has the same length and indices.
        bucketStarts =
          new int[this.tableRef.getTableDef().getMaxColumnId() + 1 + 2];
    }

    /**
     * Check if this node still has to be fixed.
     *
     * @return true until fix has run since the last reset.
     */
    public boolean isUnfixed()
    {
        return !fixed;
    }

    public String toString()
    {
        return new StringBuffer()
          .append(tableRef.getOwnerToken().getStringValue())
          .append("..")
          .append(fixed ? "FIXED " : "UN FIXED ")
          .toString();
    }

    /**
     * Gets the number of retained entries at the head of each bucket.
     *
     * @return the number of retained entries at the head of each bucket.
     */
    int[] getBucketStarts()
    {
        return bucketStarts;
    }

    /**
     * Gets the cost of evaluating this join.
     *
     * @return the cost of evaluating this join.
     */
    double getCost()
    {
        return cost;
    }

    /**
     * Sets the cost of evaluating this join.
     *
     * @param cost the new cost after evaluation.
     */
    void setCost(double cost)
    {
        this.cost = cost;
    }

    /**
     * Gets a number that counts the scanlevel.
     *
     * @return a number that counts the scanlevel.
     */
    int getIndex()
    {
        return index;
    }

    /**
     * Gets all predicates that are to be applied against this scan.
     *
     * @return all predicates that are to be applied against this scan.
     */
    collxnVector getPredicates()
    {
        return predicates;
    }

    /**
     * Adds a predicate that should be applied against this scan.
     *
     * @param p a new predicate that should be added to this node.
     */
    void addPredicate(OptmzrPredicate p)
    {
        // Duplicates are detected by reference only, so equal but distinct predicates are both
        // kept.
        int i = 0;
        for (i = 0; i < predicates.size(); i++)
        {
            if (p == (OptmzrPredicate)predicates.elementAt(i))
            {
                return;
            }
        }
        predicates.addElement(p);
    }

    /**
     * Adds a scan that depends on this join node.
     *
     * @param d the dependent scan.
     */
    void addDependent(OptmzrScan d)
    {
        dependents.addElement(d);
    }

    /**
     * Appends the other candidate lists to the primary terms.
     */
    void mergeCandidates()
    {
        // This appends on every call, so a second call duplicates entries. equalityTerms stays
        // intact and is still searched on its own for opposite ranges.
        primaryTerms.addElements(equalityTerms);
        primaryTerms.addElements(otherTerms);
        primaryTerms.addElements(nonFirstTerms);
    }

    /**
     * Based on the position of the term, group the term in one of the
     * primary or secondary bucket.
     *
     * @param candidate the candidate to classify.
     */
    void classifyCandidate(AccessCandidate candidate)
    {
        // Positions 2 to 5 are ranges. Single-scan ones go to equalityTerms and the rest to
        // nonFirstTerms. Positions 1 and 9 go to primaryTerms only over a single scan, 7 always
        // does, and unknown positions are dropped.
        switch (candidate.getPosition())
        {
            case 1 :

            case 9 :
                if (candidate.getScanCount() == 1)
                {
                    primaryTerms.addElement(candidate);
                }
                else
                {
                    otherTerms.addElement(candidate);
                }
                break;

            case 2 :

            case 3 :

            case 4 :

            case 5 :
                if (candidate.getScanCount() == 1)
                {
                    equalityTerms.addElement(candidate);
                }
                else
                {
                    nonFirstTerms.addElement(candidate);
                }
                break;

            case 7 :
                primaryTerms.addElement(candidate);
                break;

            default :
                break;
        }
    }

    /**
     * Gets the root joins present in the fragment.
     *
     * @return the root joins present in the fragment.
     */
    collxnVector getResults()
        throws dbexcpException
    {
        return results;
    }

    /**
     * Adds a new root scan to the join tree.
     *
     * @param scan the new output to add to the collection.
     */
    void addResult(OptmzrScan scan)
        throws dbexcpException
    {
        results.addElement(scan);
    }

    /**
     * Has a join been added to a bucket?
     *
     * @return true if a join from this predicate has been added to a bucket.
     */
    boolean isChanged()
    {
        // compacted is never cleared, so once compact has moved a predicate this stays true.
        return compacted || changed;
    }

    /**
     * Gets an enumerator to iterate over the result set.
     *
     * @return an enumerator to iterate over the result set.
     */
    collxnIEnumerator getResultEnumerator()
        throws dbexcpException
    {
        return new FilteredEnumerator(results);
    }

    /**
     * Gets the predicate buckets: one per column id, followed by two
     * extra buckets.
     *
     * @return the array of predicate buckets.
     */
    collxnVector[] getBuckets()
    {
        return buckets;
    }

    /**
     * Gets the predicates within the particular bucket.
     *
     * @param i the bucket to fetch.
     * @return the predicates within the particular bucket.
     */
    collxnVector getBucket(int i)
    {
        return buckets[i];
    }

    /**
     * Fix the results to generate output for fragment and place
     * relevant predicates in buckets.
     */
    void fix()
        throws dbexcpException
    {
        // Passes -1 to predicates and dependent scans; reset passes 1 back.
        propagateLevel(-1);

        collxnIEnumerator enumerator = predicates.elements();
        OptmzrPredicate p = null;
        // changed reflects only this fix, so reset trims buckets only for what this fix placed.
        changed = false;
        while (enumerator.hasMoreElements())
        {
            p = (OptmzrPredicate)enumerator.nextElement();
            // Only ready predicates are placed. Each is marked resolved, which reset undoes.
            if (p.isReady())
            {
                changed = true;
                p.setResolved(true);
                addToBucket(p);
            }
        }
        fixed = true;
    }

    // Check if two range positions bound a column from opposite sides:
    // 4 or 5 against 2 or 3, in either order.
    static boolean isOppositeRange(int x, int y)
    {
        if (
          ((x == 4) || (x == 5))
            && ((y == 2) || (y == 3)))
        {
            return true;
        }
        else if (
          ((x == 2) || (x == 3))
            && ((y == 4) || (y == 5)))
        {
            return true;
        }
        return false;
    }

    /**
     * Combine the terms that match the index column at the given
     * iteration with the plan built so far, and add the resulting plans
     * to the results. Recurses into the next index column and into
     * opposite range terms.
     *
     * @return true if a plan with a single member was added.
     */
    boolean enumerateCombinations(IndexDescriptor index,
                                  int iteration,
                                  int depth,
                                  int match,
                                  IndexScanPlan indexPlan)
        throws dbexcpException
    {
        // full ends the loop once a term fixes the column completely: a single-scan type 1, or any
        // type 9.
        boolean full = false;
        boolean single = false;
        // The caller's plan is extended in place at most once per call, and every later match is
        // built from the copy kept in source.
        boolean reused = false;
        boolean leading = true;
        Object o = null;

        // Plan from which new plans are copied
        IndexScanPlan source = indexPlan;

        int type;
        AccessCandidate currentTerm = null;
        boolean range = false;
        int col = index.getColumnId(iteration);

        // Columns after the start index or sort position of the plan
        // are no longer leading.
        leading = true;
        // A start index or sort position of -1 means none was set. Columns past either of them are
        // not leading.
        if (indexPlan != null)
        {
            if (indexPlan.getStartIndex() == -1)
            {
                // No range condition observed.
            }
            else
            {
                if (iteration > indexPlan.getStartIndex())
                {
                    leading = false;
                }
            }

            if (indexPlan.getSortPosition() == -1)
            {
            }
            else
            {
                if (iteration > indexPlan.getSortPosition())
                {
                    leading = false;
                }
            }
        }

        /*
         * Loop through the available searchable terms, starting at
         * the given depth.
         */
        int i = depth;
        // depth lets the opposite-range pass resume after the first range term, so no term is
        // paired with itself or with one already tried. A move to the next column restarts at 0.
        for (; i < primaryTerms.size() && !full; i++)
        {
            currentTerm = (AccessCandidate)primaryTerms.elementAt(i);
            type = currentTerm.getPosition();
            range = false;

            if (type == 4
              || type == 5
              || type == 2
              || type == 3)
            {
                range = true;
            }

            if (
              (type == 1)
                || (type == 7 && leading)
                || range
                || (type == 9))
            {
                // If it is on this column and can be evaluated at all
                if ((col == currentTerm.getTableCount()
                  && currentTerm.isIndependentOf(currentTerm.getExpression())))
                {
                    // Chosen terms were already folded into a plan during an opposite-range pass.
                    if (currentTerm.isChosen())
                    {
                        continue;
                    }

                    // Either this is a leading column or a single scan term
                    if (!leading && currentTerm.getScanCount() != 1)
                    {
                        continue;
                    }

                    // Later range terms must be opposite to the first one
                    if (match != -1 && !isOppositeRange(match, type))
                    {
                        continue;
                    }

                    // Types 1, 7, 3, 2 and 9 can bound the index key, and 4 and 5 cannot. On an
                    // ascending column the range types swap, so 4 and 5 bound it and 2 and 3 do
                    // not.
                    boolean access =
                      (type == 1
                        || type == 7
                        || type == 3
                        || type == 2
                        || type == 9);

                    if (index.isAscendingColumn(iteration) && range)
                    {
                        access = !access;
                    }
                    // Types 1 and 9 serve both as key and as filter. A range that cannot bound the
                    // key becomes a filter, but only on a leading column.
                    boolean filter =
                      (!access || type == 1 || type == 9) && leading;

                    // Off the leading columns a range that cannot bound the key has no use, so the
                    // term is dropped.
                    if (!access && !filter)
                    {
                        continue;
                    }

                    // A filter range on a nullable column needs an
                    // opposite range term
                    if (
                      filter
                        && range
                        && match == -1
                        && tableRef
                          .getTableDef()
                          .findColumnById(col)
                          .isNullable())
                    {

                        boolean found = false;
                        for (int j = 0; j < equalityTerms.size(); j++)
                        {
                            AccessCandidate other =
                              (AccessCandidate)equalityTerms.elementAt(j);
                            if (other.getTableCount() == col
                              && isOppositeRange(type, other.getPosition()))
                            {
                                found = true;
                                break;
                            }
                        }

                        if (!found)
                        {
                            continue;
                        }
                    }

                    if ((type == 1
                      && (currentTerm.getScanCount() == 1))
                      || (type == 9))
                    {
                        full = true;
                    }

                    IndexScanPlan plan;
                    if (indexPlan == null)
                    {
                        plan = new IndexScanPlan();
                        plan.setParent(this);
                        plan.setScanType(type);
                        plan.setIndex(index);
                    }
                    else if (
                      !reused && (!indexPlan.coversOrder(currentTerm)))
                    {
                        // Extend the given plan once, keeping a copy of it
                        plan = indexPlan;
                        reused = true;
                        // The untouched copy is only needed while the loop goes on. Once full is
                        // set, no further term reads source.
                        if (!full)
                        {
                            source = new IndexScanPlan();
                            indexPlan.copyTo(source);
                        }
                    }
                    else
                    {
                        plan = new IndexScanPlan();
                        source.copyTo(plan);
                    }

                    // The flags come from the applyFilters call made for the current index.
                    copyFlags(plan);

                    if (access)
                    {
                        // Add the expressions and predicates
                        if (type == 7)
                        {
                            // A failed lookup bound drops the term. Clearing reused lets the next
                            // term extend the caller's plan instead.
                            if (!bindLookupKey(index, iteration, currentTerm, plan))
                            {
                                if (plan == indexPlan)
                                {
                                    reused = false;
                                }
                                continue;
                            }
                        }
                        else
                        {
                            plan.addInput(currentTerm.getExpression());
                            plan.addLeadingPredicate(currentTerm.getPredicate());
                        }

                        // Set the start index;
                        if (range && leading)
                            plan.setStartIndex(iteration);

                        // Types 2 and 4 turn the plan into a full scan, which also stops recursion
                        // into the next column.
                        if (type == 2
                          || type == 4)
                        {
                            plan.setFullScan(true);
                        }

                        // If the start index has been determined
                        // do not consider this candidate
                        // for future measurement
                        if (match != -1)
                        {
                            if (plan == indexPlan)
                            {
                                currentTerm.setChosen(true);
                            }
                        }
                    }
                    // Add to overall list.
                    plan.addCandidates(currentTerm);

                    if (filter)
                    {
                        plan.addOuterInput(currentTerm.getExpression());
                        plan.addTrailingPredicate(currentTerm.getPredicate());

                        // If the start index has been determined
                        // do not consider this candidate
                        // for future measurement
                        if (match != -1)
                        {
                            if (plan == indexPlan)
                            {
                                currentTerm.setChosen(true);
                            }
                        }
                    }

                    // outerJoin holds the covering result computed for this index in
                    // generatePlans.
                    plan.setOrdered2(outerJoin);

                    boolean covered = false;

                    // The plan counts as covered only when every index column has both an input
                    // and an outer input, and neither a start index nor a sort position is set.
                    if ((plan.getInputs().size() == index.getColumnCount())
                      && (
                        plan
                          .getOuterInputs()
                          .size() == index
                          .getColumnCount()))
                    {
                        if (plan.getStartIndex() == -1
                          && plan.getSortPosition() == -1)
                        {
                            covered = true;
                        }
                    }

                    // A plan extended in place is the caller's own object and is already listed
                    // when ordered is false. When ordered is true, only covered plans are listed.
                    if ((!ordered && plan != indexPlan)
                      || (ordered && covered))
                    {
                        // Add the newly created plan.
                        results.addElement(plan);
                        // A listed one-member plan makes the call return true, which keeps
                        // generatePlans from adding a default plan for this index.
                        if (plan.getMemberCount() == 1)
                        {
                            single = true;
                        }
                    }

                    // Descend to the next index column only from a key-bounding term, on a plan
                    // that is neither a full scan nor carrying a simulated sort order.
                    if (iteration < (index.getColumnCount() - 1)
                      && access
                      && !plan.isFullScan()
                      && plan.getSortOrder() == null)
                    {
                        enumerateCombinations(
                          index,
                          iteration + 1,
                          0,
                          -1,
                          plan);
                    }

                    // After the first range term on a column, search the rest of the list for an
                    // opposite range to close the interval on the same plan.
                    if (range && match == -1)
                    {
                        enumerateCombinations(
                          index,
                          iteration,
                          i + 1,
                          type,
                          plan);
                    }
                }
            }
        }
        return single;
    }

    /**
     * Sets the lookup bound of the scan plan from the prefix of a
     * pattern. Return false if no bound can be derived.
     */
    boolean bindLookupKey(IndexDescriptor index,
                          int iteration,
                          AccessCandidate candidate,
                          IndexScanPlan plan)
        throws dbexcpException
    {
        // An ascending column on a table with a locale gets no lookup bound from a pattern.
        if (index.isAscendingColumn(iteration)
          && tableRef.getTableDef().getLocale() != null)
        {
            return false;
        }

        boolean simulate = false;
        BooleanExpression pred = null;
        StringValue min = new StringValue();
        StringValue max = new StringValue();
        Operand expression = null;

        // Terms will be added to the plan by the caller
        expression = candidate.getExpression();

        // For a ColumnNode, the string of its value is passed to buildLikePrefix as the escape,
        // and that call fills min and max.
        if (expression instanceof ColumnNode)
        {

            LikeExpression likePred =
              (LikeExpression)candidate.getPredicate().getExpression();
            likePred.getDataType();
            String escape =
              ((ColumnNode)expression).getValue().toString();
            pred =
              LikeScanNode.buildLikePrefix(
                index.isAscendingColumn(iteration),
                likePred,
                escape,
                min,
                max);
        }
        else if (
          !index.isAscendingColumn(iteration)
            && expression instanceof CastGeneric)
        {
            int col = index.getColumnId(iteration);
            boolean found = false;
            for (int i = 0; i < equalityTerms.size(); i++)
            {
                if (((AccessCandidate)equalityTerms.elementAt(i))
                  .getTableCount()
                  == col)
                {
                    found = true;
                    break;
                }
            }

            if (!found)
            {
                simulate = true;
            }
        }

        if (pred != null || simulate)
        {
            // Now lets add the bound value.
            ColumnNode bound = null;

            // A max value becomes the bound and turns the plan into a full scan. Otherwise min is
            // used.
            if (max.getValue() != null)
            {
                bound = new ColumnNode(max);
                plan.setFullScan(true);
            }
            else
            {
                bound = new ColumnNode(min);
            }
            plan.addInput(bound);
            plan.addLeadingPredicate(candidate.getPredicate());
            // The sort position makes later columns non-leading in the recursive calls.
            plan.setSortPosition(iteration);
            if (simulate)
            {
                plan.setSortOrder(candidate);
            }
            else
            {
                // Pick the same predicate, else create a new one.
                if (candidate.getPredicate().getExpression() == pred)
                {
                    plan.addTrailingPredicate(candidate.getPredicate());
                }
                else
                {
                    plan.addTrailingPredicate(new OptmzrPredicate(pred));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Add a full scan, if specified to the result set. This serves as the
     * default scan mechanism.
     *
     * @param index the index to scan.
     * @param truth indicates whether the default scan should be added.
     */
    void addDefaultPlan(IndexDescriptor index, boolean truth)
        throws dbexcpException
    {
        // A covering index always gets a default plan, marked ordered2.
        if (outerJoin || truth)
        {
            IndexScanPlan plan = new IndexScanPlan();
            copyFlags(plan);
            plan.setParent(this);
            plan.setIndex(index);

            if (outerJoin)
            {
                plan.setOrdered2(true);
            }
            results.addElement(plan);

        }
    }

    /**
     * Adds a set scan when a primary term of position 1 refers to the
     * special column -256.
     */
    boolean addSpecialKeyPlan()
        throws dbexcpException
    {
        AccessCandidate candidate = null;
        boolean found = false;
        collxnIEnumerator enumerator = primaryTerms.elements();
        while (enumerator.hasMoreElements())
        {
            candidate = (AccessCandidate)enumerator.nextElement();
            // The first position-1 term on column -256 is used.
            if (candidate.getTableCount() == -256
              && candidate.getPosition() == 1)
            {
                found = true;
                break;
            }
        }

        // Check if we need to perform anything.
        if (!found)
            return false;

        OptmzrSetScan scan = new OptmzrSetScan();
        scan.setParent(this);
        scan.addOperand(candidate.getExpression());
        results.addElement(scan);
        return true;
    }

    /*
     * Generates the candidate scan plans for each index of the table,
     * plus a full table scan where allowed.
     */
    void generatePlans(boolean iterate)
        throws dbexcpException
    {
        // Read the table definition for plans.
        TableDefinition tabledef = tableRef.getTableDef();

        // A special key plan replaces all index and table plans for this node.
        if (addSpecialKeyPlan())
        {
            return;
        }

        boolean max = false;
        boolean min = false;
        int col = -1;

        CompositeExpression qb = context.getQueryBlock();
        QueryCostPlan plan = qb.getPlan();

        boolean rightOuter = true;
        boolean distinct = false;

        // rightOuter is true only when a plan exists with an empty left list. In that case the
        // distinct directive is ignored.
        rightOuter = (plan == null) ? false : (plan.getLeftList().size() == 0);

        boolean nonSQLQuery =
          (plan != null && plan.getLeftList().size() > 0)
            || qb.getSource() != null;

        IndexDescriptor forcedIndex = null;
        boolean forceTable = false;
        boolean forceIndex = false;

        // A table directive wins over an index directive, and either marks the node resolved. The
        // distinct option is read only when neither applies and this is not the retry.
        OptDirectives dir = qb.getAccessPath();
        if (dir != null)
        {
            if (dir.findTableDirective(tableRef) != null)
            {
                forceTable = true;
                resolved = true;
            }
            else
            {
                IndexDirective indexDir = dir.findIndexDirective(tableRef);
                if (indexDir != null)
                {
                    forceIndex = true;
                    forcedIndex = indexDir.getIndex();
                    resolved = true;
                }
                else
                {
                    if (!iterate)
                    {
                        DistinctOption distinctDir = dir.getDistinctOption();
                        if (distinctDir != null
                          && distinctDir.isDistinct()
                          && rightOuter == false)
                        {
                            distinct = true;
                        }
                    }
                }
            }
        }

        // Look for a lone MIN or MAX over a single table
        if (qb.getTableRefs().size() > 1
          || plan == null
          || plan.getOuterList().size() != 0
          || plan.getLeftList().size() != 0
          || plan.getRightList().size() != 1)
        {
            // Do nothing
        }
        else
        {
            FunctionCall function =
              (BufferedFunction) plan.getRightList().elementAt(0);

            if (function instanceof MaxAggregate)
            {
                max = true;
            }
            else if (function instanceof MinAggregate)
            {
                min = true;
            }

            if (max || min)
            {
                // Remember the column of the aggregate
                if (function.getArgument(0) instanceof ColumnExpression)
                {
                    col = ((ColumnExpression)function.getArgument(0)).getColumnId();
                }
            }
        }

        boolean ordered_primary = false;
        // With type code 2, forced table scans go through the primary index and no FullTableScan
        // is added.
        boolean use_primary = (tabledef.getTypeCode() == 2);

        collxnIEnumerator tabledefs = tabledef.getRowDefs();
        IndexDescriptor indexdef = null;
        while (tabledefs.hasMoreElements())
        {
            indexdef = (IndexDescriptor)tabledefs.nextElement();
            // outerJoin is computed per index before the skip test, and it feeds every plan built
            // for that index.
            outerJoin = isCoveredBy(indexdef);
            // A forced table keeps only the primary index, and only when use_primary holds. A
            // forced index keeps only that descriptor, compared by reference.
            if ((forceTable && (!use_primary || !indexdef.isPrimary()))
              || (forcedIndex != null && indexdef != forcedIndex))
            {
                continue;
            }
            boolean orderedIndex = applyFilters(indexdef, distinct);
            // With the distinct option on a non-SQL query, indexes that cannot serve the ordering
            // are skipped.
            if (distinct && nonSQLQuery && !orderedIndex)
            {
                continue;
            }

            ordered = isOrderedByCommand(indexdef);

            // A default plan is considered only when no one-member plan came out of the
            // enumeration.
            if (!enumerateCombinations(indexdef, 0, 0, -1, null))
            {
                if (!ordered && (!distinct || nonSQLQuery))
                {
                    boolean ascending = false;
                    boolean addPlan = false;
                    ascending = indexdef.isAscendingColumn(0);
                    if (col != -1)
                    {
                        if (indexdef.findColumnPosition(col) == 0)
                        {
                            // The default plan is added for MAX on a descending leading column or
                            // MIN on an ascending one. It is also added when the optimizer has no
                            // nodes yet, unless this is MAX on an ascending nullable column.
                            if ((max
                              && !ascending
                              || min && ascending
                              || ((!max
                              || !ascending
                              || !indexdef
                                .getOwner()
                                .findColumnById(col)
                                .isNullable())
                              && context.getNodes().size() == 0)))
                            {
                                addPlan = true;
                            }
                        }
                    }

                    // Forced access, distinct, an ordering index or an earlier empty ordered
                    // primary always get the default plan.
                    if (ordered_primary || forceTable || forceIndex || distinct || orderedIndex)
                    {
                        addPlan = true;
                    }

                    addDefaultPlan(indexdef, addPlan);
                }
            }
            // Remember when an ordered primary index left no plans.
            if (ordered && use_primary && indexdef.isPrimary())
            {
                if (results.size() == 0)
                {
                    ordered_primary = true;
                }
            }
        }

        // Mark the plans that can answer the MIN or MAX
        if (col != -1)
        {
            prunePlans(col, max, min);
        }

        // Add full table scan operation for heaps or when no
        // index instruction has been specified
        if (!use_primary && !forceIndex && !distinct)
        {
            setOrderFlags(false, false, null);
            OptmzrScan scan = new FullTableScan();
            copyFlags(scan);
            scan.setParent(this);
            results.addElement(scan);
        }

        // If no plans are generated, retry without the distinct option.
        if (results.size() == 0)
        {
            // Without the distinct option an empty result is an error: 20003 normally, 20001 after
            // a forced index or an empty ordered primary.
            if (!distinct)
            {
                if (!ordered_primary && !forceIndex)
                {
                    throw new dbexcpException(20003);
                }
                throw new dbexcpException(20001);
            }
            else
            {
                // The retry passes iterate, so the distinct option is not read again. The second
                // call either yields plans or throws, so the recursion ends there.
                generatePlans(true);
            }
        }
    }

    /**
     * Mark the index plans that can answer the min or max case.
     */
    void prunePlans(int col, boolean max, boolean min)
        throws dbexcpException
    {
        collxnVector innerValues = null;
        Object o = innerValues;
        collxnIEnumerator enumerator = results.elements();
        IndexDescriptor indexDef = null;
        IndexScanPlan scan = null;
        int i = 0;
        int j = 0;
        while (enumerator.hasMoreElements())
        {
            // Every result here is an index plan, because the full table scan is appended after
            // this call.
            scan = (IndexScanPlan)enumerator.nextElement();
            if (scan.getMemberCount() <= 1)
            {
                indexDef = scan.getIndex();
                innerValues = scan.getLeadingPredicates();
                i = innerValues.size();
                j = indexDef.findColumnPosition(col);

                // The column is not covered, don't bother.
                if (j == -1 || j > i)
                {
                    continue;
                }
                boolean ascending = indexDef.isAscendingColumn(j);

                // A plan is unique for MAX on a descending column or MIN on an ascending one, or
                // when there is no start index and the column lies within the bound prefix.
                if (
                  (max && !ascending)
                    || (min && ascending)
                    || scan.getStartIndex() == -1 && j < i)
                {
                    scan.setUnique(true);
                }
                else if (
                  max
                    && ascending
                    && indexDef
                      .getOwner()
                      .findColumnById(col)
                      .isNullable())
                {
                    // Nullable columns are left alone
                }
                else
                {
                    // Otherwise a plan is unique and sorted only with no start index and when the
                    // optimizer's node count equals the number of leading predicates.
                    if (scan.getStartIndex() == -1
                      && context.getNodes().size() == i)
                    {
                        scan.setUnique(true);
                        scan.setSorted(true);
                    }
                }
            }
        }
    }

    /**
     * Gets the number of plans that this join node treats as viable join
     * implementations.
     *
     * @return the number of plans that this join node treats as viable join
     * implementations.
     */
    int getResultCount()
    {
        return results.size();
    }

    /**
     * Gets the table number of the table scanned by this node.
     *
     * @return the table number of the table scanned by this node.
     */
    int getColumnCount()
    {
        return tableRef.getTableNumber();
    }

    /**
     * Gets a reference to the table for this subordinate table.
     *
     * @return a reference to the table for this subordinate table.
     */
    TableRef getTableRef()
    {
        return tableRef;
    }

    /**
     * Gets a flag indicating whether this node is done with fixing.
     *
     * @return a flag indicating whether this node is done with fixing.
     */
    boolean isDone()
    {
        return done;
    }

    /**
     * Sets a flag indicating whether this node is done with fixing.
     *
     * @param d a flag indicating whether this node is done with fixing.
     */
    void setDone(boolean d)
    {
        done = d;
    }

    /**
     * Undo a fix: release the predicates placed in the buckets after
     * their retained heads.
     */
    void reset()
        throws dbexcpException
    {
        // This passes 1 where fix passed -1, so a reset after a fix hands predicates and dependent
        // scans offsetting values.
        propagateLevel(1);
        // Buckets are trimmed only when the last fix placed something. Entries added by compact
        // are single-scan and sit in the retained head.
        if (changed)
        {
            //Delete from every bucket
            collxnVector eachBucket = null;
            for (int i = 0; i < buckets.length; i++)
            {
                eachBucket = buckets[i];
                if (eachBucket == null)
                {
                    continue;
                }

                OptmzrPredicate predToRemove = null;

                // Remove elements from bucketStart till the end of the buffer
                // and then set size of buffer to bucketStart
                for (int j = bucketStarts[i]; j < eachBucket.size(); j++)
                {

                    predToRemove = (OptmzrPredicate)eachBucket.elementAt(j);

                    // Reset the predicate
                    predToRemove.setResolved(false);

                    if (predToRemove.isIndexed())
                    {
                        predToRemove.setCost(-1.0);
                    }
                }

                // This truncates to the head but keeps the vector, so an emptied bucket stays
                // non-null.
                eachBucket.setSize(bucketStarts[i]);
            }
        }
        // Both flags are cleared even when nothing was trimmed.
        changed = false;
        fixed = false;
    }

    /**
     * Sets the table scanned by this node.
     *
     * @param t a table reference that will be treated as the subordinate
     * table.
     */
    void setTableRef(TableRef t)
    {
        tableRef = t;
    }

    /**
     * Add predicate to appropriate bucket.
     */
    void addToBucket(OptmzrPredicate p)
        throws dbexcpException
    {
        // Predicates with more than two pairs, or with no column at this level (-1), go to the
        // second-to-last bucket, and -2 goes to the last one. All others go to the bucket of their
        // column id, which must not exceed getMaxColumnId or the array index fails.
        int n = p.getPairCount();
        int point = p.getColumnFor(index);
        if (n > 2 || point == -1)
        {
            if (buckets[buckets.length - 2] == null)
            {
                buckets[buckets.length - 2] = new collxnVector();
            }
            // Single-scan predicates are inserted at the head and counted in bucketStarts, so
            // reset keeps them. Multi-scan ones are appended past that head, and reset drops them.
            if (p.getScanCount() != 1)
            {
                buckets[buckets.length - 2].addElement(p);
            }
            else
            {
                buckets[buckets.length - 2].insertElementAt(p, 0);
                bucketStarts[buckets.length - 2]++;
            }
        }
        else if (point == -2)
        {
            if (buckets[buckets.length - 1] == null)
            {
                buckets[buckets.length - 1] = new collxnVector();
            }
            buckets[buckets.length - 1].addElement(p);
            // Every entry of the last bucket is counted, so reset never removes any of them.
            bucketStarts[buckets.length - 1]++;
        }
        else
        {
            // 0 Pair count means that it is a orphan predicate
            if (n == 0)
            {
                throw new dbexcpException(20004, "Orphan predicate not handled correctly");
            }

            if (buckets[point] == null)
            {
                // The first entry of a new bucket counts as retained only if it is single-scan.
                // For example, a multi-scan first entry leaves the start at 0 and is removed by
                // the next reset.
                buckets[point] = new collxnVector();
                buckets[point].addElement(p);

                // Increment the starting limit
                if (p.getScanCount() == 1)
                {
                    bucketStarts[point]++;
                }
            }
            else
            {
                if (p.getScanCount() == 1)
                {
                    buckets[point].insertElementAt(p, 0);
                    bucketStarts[point]++;
                }
                else
                {
                    buckets[point].addElement(p);
                }
            }
        }
    }

    /**
     * Finds the index plan that best delivers the given column in order
     * and returns its sort growth. Without such a plan, falls back to the
     * table definition. Sets the flag when the ordering relies on other
     * scans or on an index.
     */
    int findBestIndex(int col, BooleanValue outerJoins, int outerLevel)
        throws dbexcpException
    {
        int inner = -1;

        // A negative column yields -1.
        if (col < 0)
            return -1;

        IndexScanPlan candidate = null;
        int c = 0;
        int i = 0;
        int k = -1;
        boolean valid = false;
        collxnIEnumerator results = getResultEnumerator();
        int pos = -1;
        int start = 0;
        int ks = 0;
        int kr = -1;
        IndexScanPlan plan = null;
        IndexDescriptor indexDef = null;
        Object o = null;

        while (results.hasMoreElements())
        {
            o = results.nextElement();

            if (o instanceof IndexScanPlan)
            {
                plan = (IndexScanPlan)o;
            }
            else
            {
                continue;
            }

            indexDef = plan.getIndex();
            c = indexDef.findColumnPosition(col);

            if (c == -1)
            {
                continue;
            }

            i = plan.getInputs().size();
            start = plan.getStartIndex();
            // Without a start index, the number of inputs serves as the start.
            if (start == -1)
            {
                start = i;
            }

            // ks counts the index columns left after the start. For example, a 4-column index with
            // start 1 gives 3.
            ks = indexDef.getColumnCount() - start;
            valid = false;

            if (start >= c)
            {
                valid = true;
                // At any level other than outerLevel, plans with more than two members are
                // rejected. A two-member plan must have both members at this level or at
                // outerLevel.
                if (index != outerLevel)
                {
                    if (plan.getMemberCount() > 2)
                    {
                        valid = false;
                    }
                    else if (plan.getMemberCount() == 2)
                    {

                        // Both members must be this level or the outer level
                        collxnIEnumerator members = plan.getMembers().elements();
                        JoinSearchNode currentNode = null;
                        while (members.hasMoreElements())
                        {
                            currentNode = (JoinSearchNode)members.nextElement();
                            if (currentNode.getIndex() == outerLevel
                              || currentNode.getIndex() == index)
                            {
                                continue;
                            }
                            valid = false;
                            break;
                        }
                    }
                }
            }

            // The preferred plan has the highest column position, then the highest start, then the
            // most remaining columns.
            if (valid
              && (c > pos
                || (c == pos && start > k)
                || (c == pos && start == k && ks > kr)))
            {
                pos = c;
                candidate = plan;
                k = start;
                kr = ks;
            }
        }

        int cost = -1;
        if (candidate != null)
        {
            // The first pos leading predicates must exist. If any of them spans more than one
            // scan, the ordering depends on other scans.
            if (candidate.getMemberCount() > 1)
            {
                collxnVector leading = candidate.getLeadingPredicates();
                for (int m = 0; m < pos; m++)
                {
                    if (((OptmzrPredicate)leading.elementAt(m))
                      .getScanCount()
                      > 1)
                    {
                        outerJoins.setValue(true);
                        break;
                    }
                }
            }
            cost = candidate.getIndex().getSortGrowth(pos);
        }
        else
        {
            TableDefinition tabledef = tableRef.getTableDef();
            boolean ordered = false;

            // Lets find out if this is indexed.
            int K = tabledef.indexOfColumn(col);
            if (K != -1)
            {
                ordered = true;
                cost = K;
            }
            else
            {
                // Fall back to the column's own estimate.
                K = tabledef.findColumnById(col).getEstimatedRange();
                if (K > 0)
                {
                    cost = K;
                }
            }

            if (ordered)
            {
                outerJoins.setValue(true);
            }
        }
        return cost;
    }

    /**
     * Gets a flag indicating whether this node has been fixed by a hint.
     *
     * @return a flag indicating whether this node has been fixed by a hint.
     */
    boolean isResolved()
    {
        return resolved;
    }

    /**
     * Sets a flag indicating whether this node has been fixed by a hint.
     *
     * @param resolved a flag indicating whether this node has been fixed by
     * a hint.
     */
    void setResolved(boolean resolved)
    {
        this.resolved = resolved;
    }

    /**
     * Check if optimization for a particular node has stopped, implying it
     * will not progress any further.
     * @return a true value indicates that the node cannot be progressed.
     */
    boolean isExhausted()
    {
        return exhausted;
    }

    /**
     * Sets the exhausted flag.
     * @param exhausted an indication of whether this scan can proceed.
     */
    void setExhausted(boolean exhausted)
    {
        this.exhausted = exhausted;
    }

    /*
     * Moves unsorted single scan predicates from the predicate list
     * into buckets.
     */
    void compact()
        throws dbexcpException
    {
        collxnVector predicates = getPredicates();
        OptmzrPredicate predicate = null;
        collxnIEnumerator enumerator = predicates.elements();
        while (enumerator.hasMoreElements())
        {
            predicate = (OptmzrPredicate)enumerator.nextElement();
            // Only single-scan predicates that are not sorted leave the list, so their bucket
            // entries sit in the retained head.
            if (predicate.getScanCount() == 1)
            {
                if (!predicate.isSorted())
                {
                    addToBucket(predicate);
                    predicates.removeElement(predicate);
                    compacted = true;
                }
            }
        }
    }

    /*
     * Passes the level change on to the predicates and dependent scans.
     */
    private void propagateLevel(int pos)
        throws dbexcpException
    {
        // Predicates are told first, then the dependent scans.
        collxnIEnumerator enumerator = predicates.elements();
        while (enumerator.hasMoreElements())
        {
            ((OptmzrPredicate)enumerator.nextElement()).addDependencies(pos);
        }

        collxnIEnumerator scans = dependents.elements();
        while (scans.hasMoreElements())
        {
            ((OptmzrScan)scans.nextElement()).addDependencies(pos);
        }
    }

    /**
     * Check whether the index covers every column bound on the table.
     */
    private boolean isCoveredBy(IndexDescriptor def)
        throws dbexcpException
    {
        // A primary data index always covers. Other indexes never cover once the node is done.
        if (def.isDataIndex() && def.isPrimary())
        {
            return true;
        }
        if (isDone())
        {
            return false;
        }
        // Every bound column must be in the index, so a table with no bindings is covered by any
        // index.
        collxnIEnumerator bindings = tableRef.getBindings();
        while (bindings.hasMoreElements())
        {
            if (!def.isColumnIndexed(
              ((ColumnBinding)bindings.nextElement()).getColumnId()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the order flags. If output results must be in the order as
     * the select list, set grouped = true;
     */
    private void setOrderFlags(boolean right,
                               boolean direct,
                               collxnVector orderValues)
        throws dbexcpException
    {
        // All three flags are cleared first, so each call fully replaces the previous index's
        // flags.
        grouped = false;
        sortable = false;
        orderExprs = null;
        CompositeExpression block = context.getQueryBlock();
        QueryCostPlan plan = block.getPlan();
        QueryBlock qb = block.getSource();

        boolean aggregated = false;

        if (plan != null)
        {
            aggregated = (plan.getLeftList().size() > 0);
        }

        if (plan != null)
        {
            if (aggregated)
            {
                if (right)
                {
                    grouped = true;
                }
                else
                {
                    // For aggregates the index cannot group, each right-list function is marked by
                    // whether its cursor column equals the first inner-list column. The inner list
                    // must then be non-empty.
                    int orderSize = plan.getRightList().size();
                    if (orderSize > 0)
                    {
                        BufferedFunction function = null;
                        collxnVector set = plan.getInnerList();
                        ColumnExpression indexedColumn = null;
                        collxnIEnumerator enumerator = plan.getRightList().elements();
                        boolean found = false;
                        orderExprs = new collxnVector(orderSize);
                        while (enumerator.hasMoreElements())
                        {
                            function = (BufferedFunction)enumerator.nextElement();
                            indexedColumn = function.getCursorNode();
                            if (indexedColumn != null
                              && indexedColumn.equals(
                                (ColumnExpression)set.elementAt(0)))
                            {
                                orderExprs.addElement(new Boolean(true));
                                found = true;
                            }
                            else
                            {
                                orderExprs.addElement(new Boolean(false));
                            }
                        }
                        // The markers are kept only if at least one function matched.
                        if (!found)
                            orderExprs = null;
                    }
                }
            }
            // Outside that case the command order from matchFlags replaces orderExprs, even when
            // it is null.
            if (!aggregated || (aggregated && right))
            {
                orderExprs = orderValues;
            }
        }

        if (qb != null)
        {
            if (!aggregated)
            {
                if (direct)
                {
                    sortable = true;
                }
            }
            else
            {
                // An aggregated query is sortable when the index matches both the grouping and the
                // source, or when the plan is unsorted and the source is limited.
                if ((direct && right)
                  || (!plan.isSorted() && qb.isLimited()))
                {
                    sortable = true;
                }
            }
        }
    }

    /**
     * Matches the index against the query's plan and source, sets the
     * order flags, and tells whether the index can serve the ordering.
     * With the distinct option, both present parts have to match.
     */
    private boolean applyFilters(IndexDescriptor indexDef, boolean distinct)
        throws dbexcpException
    {
        CompositeExpression qb = context.getQueryBlock();
        QueryCostPlan plan = qb.getPlan();
        QueryBlock source = qb.getSource();

        boolean right = false;
        boolean direct = false;
        collxnVector commandOrder = null;

        if (plan != null)
        {
            // The grouping match is tested only when the left list is non-empty.
            if (plan.getLeftList().size() > 0)
            {
                right = plan.hasMatch(indexDef, tableRef);
            }
            commandOrder = plan.matchFlags(indexDef, tableRef);
        }

        if (source != null)
        {
            direct = source.matchesIndex(indexDef, tableRef);
        }

        setOrderFlags(right, direct, commandOrder);
        // With the distinct option, both the plan and the source must match when both exist.
        // Otherwise the one present suffices.
        if (distinct)
        {
            if (plan == null || source == null)
            {
                return right || direct;
            }
            else
            {
                return right && direct;
            }
        }

        // Without distinct, any match, including a command order, makes the index usable for
        // ordering.
        return right || direct || commandOrder != null;
    }

    /**
     * Copies the order flags onto a scan.
     */
    private void copyFlags(OptmzrScan scan)
    {
        scan.setOrdered(grouped);
        scan.setMaterialized(sortable);
        scan.setOrderKeys(orderExprs);
    }

    /**
     * Checks if an expression refers to a column of the index.
     */
    private boolean referencesColumn(Operand source, IndexDescriptor indexDef)
        throws dbexcpException
    {

        // Function calls and function nodes are searched recursively through their arguments. Any
        // other operand never matches.
        if (source instanceof ColumnExpression)
        {
            ColumnExpression column = (ColumnExpression)source;
            if (indexDef.containsColumn(column.getColumnId()))
            {
                return true;
            }
        }
        else if (source instanceof FunctionCall)
        {
            for (int i = 0, n = ((FunctionCall)source).getArgumentCount(); i < n; i++)
            {
                if (referencesColumn(((FunctionCall)source).getArgument(i), indexDef))
                {
                    return true;
                }
            }
        }
        else if (source instanceof FunctionNode)
        {
            for (int i = 0, n = ((FunctionNode)source).getOperandCount(); i < n; i++)
            {
                if (referencesColumn(((FunctionNode)source).getOperand(i), indexDef))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Check if the command is an update statement whose updated columns
     * are in the index and whose new values refer to index columns.
     */
    private boolean isOrderedByCommand(IndexDescriptor indexDef)
        throws dbexcpException
    {

        // Only a done node is checked against an update.
        if (!isDone())
            return false;

        // Command id 4 is treated as an update and must be an UpdateExecutionContext.
        if ((context.getCommand() != null)
          && (context.getCommand().getCommandId() == 4))
        {
            CommandBase updateCmd =
              (UpdateExecutionContext)context.getCommand();
            ColumnExpression column = null;
            collxnVector expressions = null;
            Operand expression = null;
            boolean usersTypeEncountered = false;

            collxnIEnumerator enumerator = updateCmd.getUpdateColumns().elements();
            // The scan stops at the first updated column found in the index.
            while (enumerator.hasMoreElements()
              && usersTypeEncountered == false)
            {
                column = (ColumnExpression)enumerator.nextElement();
                if (indexDef.containsColumn(column.getColumnId()))
                {
                    usersTypeEncountered = true;
                }
            }

            if (!usersTypeEncountered)
            {
                return false;
            }

            // Check which of the index terms are embedded.
            expressions =
              updateCmd
                .getUpdateValues()
                .getExpressions();

            // Any new value that refers to an index column counts, not only the value of the
            // matching column.
            enumerator = expressions.elements();
            while (enumerator.hasMoreElements())
            {
                expression = (Operand)enumerator.nextElement();
                if (referencesColumn(expression, indexDef))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
