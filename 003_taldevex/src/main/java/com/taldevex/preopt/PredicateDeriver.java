package com.taldevex.preopt;

import com.taldevex.bexp.ComparisonBase;
import com.taldevex.bexp.ConditionItem;
import com.taldevex.bexp.ConditionNode;
import com.taldevex.bexp.GreaterOrEqualExpression;
import com.taldevex.bexp.GreaterThanExpression;
import com.taldevex.bexp.LessOrEqualExpression;
import com.taldevex.bexp.LessThanExpression;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.SqlCompiler;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.CompositeExpression;
import com.taldevex.exp.Expression;
import com.taldevex.qexp.QueryScope;

/**
 * Derives transitive comparison predicates among the predicates of a single
 * query block.
 */
public class PredicateDeriver {

    private collxnVector candidates = null;
    private collxnVector accumulated = null;
    private collxnVector derived = null;

    /**
     * Infer additional predicates within a query block based on transitive
     * closure of comparison operators. The additional transitive predicates
     * are collected in <code>derived</code>. When there are no more equivalent
     * predicates to be found inside <code>candidates</code>, <code>derived</code>
     * ends up as an empty collection.
     */
    public void deriveClosure(QueryScope scope) throws dbexcpException {
        // Each call starts over: accumulated and derived are cleared, and the null derived forces
        // at least one pass of the loop below.
        candidates = new collxnVector();
        accumulated = null;
        derived = null;
        SqlCompiler normalizer = new SqlCompiler("");

        Object left;
        Object right;

        /* the query block's list of predicates */
        int comboLeft = 0;
        // Derived predicates are appended to this same list at the end of each pass, so the query
        // block's predicate list grows in place.
        collxnVector list = scope.getCommand().getItems();

        /* collect the existing comparison predicates */
        for (int i = 0; i < list.size(); i++) {
            ConditionNode leftNode = (ConditionNode)list.elementAt(i);
            // Only codes 1 to 5 are collected; these are the codes the switch in combinePredicates
            // maps to comparison classes. Every element must be a ConditionNode, and every kept
            // one a ComparisonBase.
            switch (leftNode.getNameIndex()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    candidates.addElement(leftNode);
                    break;
                default:
                    break;
                }
        }

        /* iterate until there are no more derived predicates */
        while ((derived == null) || (derived.size() > 0)) {

            derived = new collxnVector();

            /* pair each candidate with the accumulated and the later candidates */
            for (int ix = 0; ix < candidates.size(); ix++) {

                left = candidates.elementAt(ix);
                ComparisonBase leftComp = (ComparisonBase)left;

                /* first compare against all previously derived (by
                 implication, also the original) predicates */
                if (accumulated != null)
                    combinePredicates(leftComp, accumulated, 0);

                /*
                 compare only against the later candidates to avoid
                 duplicate pairs
                 */
                if (ix < (candidates.size() - 1))
                    combinePredicates(leftComp, candidates, ix + 1);
            }

            if (derived.size() > 0) {

                /* move the current candidates into the accumulated pool */
                if (accumulated == null)
                    accumulated = candidates;
                else {
                    /* collect previous (derived) predicates in the pool
                       for next iteration */
                    for (int ix = 0; ix < candidates.size(); ix++) {
                        right = candidates.elementAt(ix);
                        accumulated.addElement(right);
                    }
                }

                /* run the compiler pass over the new predicates */
                normalizer.visitAll(derived);

                /* append the new predicates to the query block's predicates */
                for (int ix = 0; ix < derived.size(); ix++) {
                    list.addElement(derived.elementAt(ix));
                }

                /* go through the pipeline only for new (derived) predicates */
                candidates = derived;
            }
        }
    }

    /**
     * Combines a comparison with the comparisons of a list, starting at the
     * given slot, into new derived comparisons.
     * @param leftComp   base comparison to compare with everything after it
     * @param list       the list of comparisons to compare against
     * @param right      starting slot # in the list to poll
     */
    private void combinePredicates(ComparisonBase leftComp,
                                   collxnVector list,
                                   int right) throws dbexcpException {

        Expression leftTop, leftBottom;
        ComparisonBase derivedComp;
        Object unused;
        int fillIn = 0;

        for (int ix = right; ix < list.size(); ix++) {

            unused = list.elementAt(ix);
            ComparisonBase rightComp = (ComparisonBase) unused;
            // A comparison is never combined with itself.
            if (rightComp == leftComp)
                continue;

            /*
             same operator: chain the two comparisons through a shared operand
             */
            if (rightComp.getNameIndex() == leftComp.getNameIndex()) {

                // Same operator: the derived comparison keeps that operator.
                fillIn = leftComp.getNameIndex();

                // From A op B and B op C this derives A op C.
                if ( CompositeExpression.equivalent(leftComp.childAt(1),
                                                 rightComp.childAt(0))) {
                    leftTop = leftComp.childAt(0);
                    leftBottom = rightComp.childAt(1);
                } else if ( CompositeExpression.equivalent(leftComp.childAt(0),
                                                 rightComp.childAt(1))) {
                    // Mirror case: from B op C (left) and A op B (right) this derives A op C.
                    leftTop = rightComp.childAt(0);
                    leftBottom = leftComp.childAt(1);
                } else if ((fillIn == 1) &&
                         CompositeExpression.equivalent(leftComp.childAt(0),
                                                 rightComp.childAt(0))) {
                    leftTop = leftComp.childAt(1);
                    leftBottom = rightComp.childAt(1);
                } else if ((fillIn == 1) &&
                           CompositeExpression.equivalent(leftComp.childAt(1),
                                                    rightComp.childAt(1))) {
                    // Code 1 only: from A op C and B op C this derives A op B.
                    leftTop = leftComp.childAt(0);
                    leftBottom = rightComp.childAt(0);
                } else {
                    continue;
                }
            }

            /*
             Otherwise, converse operators sharing the right-hand column
             */
            else if (rightComp.getNameIndex() == leftComp.getOpCode() &&
                     (leftComp.childAt(1) instanceof ColumnExpression) &&
                     (rightComp.childAt(1) instanceof ColumnExpression) &&
                     leftComp.childAt(1).equals(rightComp.childAt(1)) &&
                     ((leftComp.childAt(0) instanceof ColumnExpression) ||
                      (rightComp.childAt(0) instanceof ColumnExpression))) {
                leftTop = leftComp.childAt(0);
                leftBottom = rightComp.childAt(0);
                fillIn = leftComp.getNameIndex();
            }

            /*
             Finally, converse operators sharing the left-hand column
             */
            else if (rightComp.getNameIndex() == leftComp.getOpCode() &&
                     (leftComp.childAt(0) instanceof ColumnExpression) &&
                     (rightComp.childAt(0) instanceof ColumnExpression) &&
                     leftComp.childAt(0).equals(rightComp.childAt(0)) &&
                     ((leftComp.childAt(1) instanceof ColumnExpression) ||
                      (rightComp.childAt(1) instanceof ColumnExpression))) {
                // From A op B and A op' C, with the shared left column, this derives C op B.
                leftTop = rightComp.childAt(1);
                leftBottom = leftComp.childAt(1);
                fillIn = leftComp.getNameIndex();
            } else {
                continue;
            }

            /*
             derive only when at least one side is a column reference
             */
            if ((leftTop instanceof ColumnExpression) ||
                 (leftBottom instanceof ColumnExpression)) {

                derivedComp = null;

                // fillIn outside 1 to 5 leaves derivedComp null, and nothing is derived.
                switch (fillIn) {
                case 1:
                    derivedComp = new ConditionItem();
                    break;
                case 2:
                    derivedComp = new GreaterThanExpression();
                    break;
                case 3:
                    derivedComp = new GreaterOrEqualExpression();
                    break;
                case 4:
                    derivedComp = new LessThanExpression();
                    break;
                case 5:
                    derivedComp = new LessOrEqualExpression();
                    break;
                default:
                    break;
                }

                if (derivedComp != null) {
                    derivedComp.addChild(leftTop);
                    derivedComp.addChild(leftBottom);

                    /*
                     keep the predicate only if no equivalent one is known yet
                     */
                    if (! containsEquivalent(derivedComp)) {
                        derived.addElement(derivedComp);
                    }
                }

            }
        }
    }

    /**
     * Tells whether an equivalent comparison is already accumulated,
     * a candidate or derived.
     */
    private boolean containsEquivalent(ComparisonBase newComp)
      throws dbexcpException{
        ComparisonBase comp;
        collxnIEnumerator it;

        // Returns on the first equivalent found. Pools that are still null are skipped.
        if (accumulated != null) {
            it = accumulated.elements();
            while (it.hasMoreElements()) {
                comp = (ComparisonBase)it.nextElement();
                if (newComp.isEquivalentTo(comp))
                    return true;
            }
        }
        if (candidates != null) {
            it = candidates.elements();
            while (it.hasMoreElements()) {
                comp = (ComparisonBase)it.nextElement();
                if (newComp.isEquivalentTo(comp))
                    return true;
            }
        }
        if (derived != null) {
            it = derived.elements();
            while (it.hasMoreElements()) {
                comp = (ComparisonBase)it.nextElement();
                if (newComp.isEquivalentTo(comp))
                    return true;
            }
        }
        return false;
    }
}
