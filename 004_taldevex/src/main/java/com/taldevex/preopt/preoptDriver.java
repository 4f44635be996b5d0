/*
 * Adds implied predicates to the where clauses of a query before it is optimized. optimize hands
 * the container to generateImpliedPredicates, which finds the query blocks: the container's own
 * block, or each block directly inside a query top. For each block, createInferencePredicates
 * pairs every predicate with every other predicate that shares a column operand with it, and
 * builds new operator objects from the pair. All derived predicates are appended only after the
 * scan ends. The class keeps no state between calls.
 */
package com.taldevex.preopt;

import com.taldevex.bexp.bexpConstants;
import com.taldevex.bexp.bexpEquals;
import com.taldevex.bexp.bexpGreaterThan;
import com.taldevex.bexp.bexpGreaterThanOrEquals;
import com.taldevex.bexp.bexpIsNotNull;
import com.taldevex.bexp.bexpIsNull;
import com.taldevex.bexp.bexpLessThan;
import com.taldevex.bexp.bexpLessThanOrEquals;
import com.taldevex.bexp.bexpNotEquals;
import com.taldevex.bexp.bexpPredicate;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expMarker;
import com.taldevex.exp.expOperator;
import com.taldevex.optmzr.optmzrIQueryBlockContainer;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;

public class preoptDriver
{
    private void generateImpliedPredicates(optmzrIQueryBlockContainer blockContainer)
        throws dbexcpException
    {
        qexpInterface qexp = blockContainer.getQueryExp();

        if (qexp instanceof qexpQueryBlock)
        {
            // A single block is processed directly; any other kind of query expression that is not
            // a query top is left unchanged.
            generateImpliedPredicates((qexpQueryBlock)qexp);
        }
        else if (qexp instanceof qexpQueryTop)
        {
            collxnIEnumerator e = ((qexpQueryTop)qexp).getQueryExpressions();
            while (e.hasMoreElements())
            {
                qexpInterface member = (qexpInterface)e.nextElement();
                // Only direct members that are query blocks are processed; a member that is itself
                // a query top is not descended into.
                if (member instanceof qexpQueryBlock)
                    generateImpliedPredicates((qexpQueryBlock)member);
            }
        }
    }

    private void generateImpliedPredicates(qexpQueryBlock qBlock)
        throws dbexcpException
    {
        // Derived predicates are gathered here rather than added at once, so the where clause is
        // not changed while it is being enumerated.
        collxnVector staticPreds = new collxnVector();

        collxnIEnumerator e = qBlock.getWhereClause().elements();
        while (e.hasMoreElements())
        {
            expInterface nextexp = (expInterface)e.nextElement();

            // Only top-level predicate entries of the where clause feed inference; other boolean
            // expressions are skipped.
            if (nextexp instanceof bexpPredicate)
                staticPreds.addElements(createInferencePredicates(qBlock,(bexpPredicate)nextexp));
        }

        // Predicates added here were not present during the scan, so they are not chained further
        // in this pass.
        e = staticPreds.elements();
        while (e.hasMoreElements())
        {
            expInterface nextexp = (expInterface)e.nextElement();
            qBlock.getWhereClause().addBooleanExpression(nextexp);
        }
    }

    public void optimize(optmzrIQueryBlockContainer blockContainer)
        throws dbexcpException
    {
        // Predicate derivation is the only step this method runs.
        generateImpliedPredicates(blockContainer);
    }

    // Derives new predicates by chaining the given predicate with the other
    // predicates of the where clause that share a column operand with it.
    private collxnVector createInferencePredicates(qexpQueryBlock qBlock,bexpPredicate pred)
        throws dbexcpException
    {
        // Every predicate found in the loop below is new; an empty vector means nothing could be
        // inferred from pred.
        collxnVector staticPreds = new collxnVector();

        collxnIEnumerator e = qBlock.getWhereClause().elements();
        while (e.hasMoreElements())
        {
            expInterface nextexp = (expInterface)e.nextElement();

            if (!(nextexp instanceof bexpPredicate))
                continue;

            bexpPredicate otherPred = (bexpPredicate)nextexp;

            // The skip uses reference identity, so only the very same object as pred is skipped.
            if (otherPred == pred)
                continue;

            expInterface c1;
            expInterface c2;
            int operator;

            // Same operator, with pred's right column equal to otherPred's left column: a < b and b <
            // c gives a < c. Not for <> (BEXP_NOT_EQUALS): a <> b and b <> c say nothing of a and c.
            if (otherPred.getRelationalOperator() == pred.getRelationalOperator() &&
                pred.getRelationalOperator() != bexpConstants.BEXP_NOT_EQUALS &&
                (pred.getOperand(1) instanceof expColumn) &&
                (otherPred.getOperand(0) instanceof expColumn) &&
                pred.getOperand(1).equals(otherPred.getOperand(0)))
            {
                // The derived predicate keeps pred's left operand and otherPred's right operand,
                // so the shared column drops out of the middle.
                c1 = pred.getOperand(0);
                c2 = otherPred.getOperand(1);
                operator = pred.getRelationalOperator();
            }
            else if (otherPred.getRelationalOperator() == pred.getComplimentOperator() &&
                (pred.getOperand(1) instanceof expColumn) &&
                (otherPred.getOperand(1) instanceof expColumn) &&
                pred.getOperand(1).equals(otherPred.getOperand(1)))
            {
                // Case where both predicates end in the same column and otherPred uses pred's
                // complement operator. For example, pred "a op b" and otherPred "c op' b" give c1
                // = a and c2 = c.
                c1 = pred.getOperand(0);
                c2 = otherPred.getOperand(0);

                // BEXP_EQUALS and BEXP_NOT_EQUALS are mapped to BEXP_NOT_EQUALS, so a pair involving equality or
                // inequality produces a not-equals predicate here.
                if ((otherPred.getRelationalOperator() == bexpConstants.BEXP_EQUALS) ||
                    (otherPred.getRelationalOperator() == bexpConstants.BEXP_NOT_EQUALS))
                    operator = bexpConstants.BEXP_NOT_EQUALS;
                else
                    operator = pred.getRelationalOperator();
            }
            else if (otherPred.getRelationalOperator() == pred.getComplimentOperator() &&
                (pred.getOperand(0) instanceof expColumn) &&
                (otherPred.getOperand(0) instanceof expColumn) &&
                pred.getOperand(0).equals(otherPred.getOperand(0)))
            {
                // Case where both predicates start with the same column. The operands are taken
                // the other way round: pred "a op b" and otherPred "a op' c" give c1 = c and c2 =
                // b.
                c1 = otherPred.getOperand(1);
                c2 = pred.getOperand(1);

                if ((otherPred.getRelationalOperator() == bexpConstants.BEXP_EQUALS) ||
                    (otherPred.getRelationalOperator() == bexpConstants.BEXP_NOT_EQUALS))
                    operator = bexpConstants.BEXP_NOT_EQUALS;
                else
                    operator = pred.getRelationalOperator();
            }
            else
                continue;

            // Two markers have no column to take a type from, so nothing is derived between them.
            if ((c1 instanceof expMarker) && (c2 instanceof expMarker))
                continue;

            // Operator codes with no case, such as BEXP_LIKE and BEXP_NOT_LIKE (LIKE is neither transitive nor the
            // converse of NOT LIKE), leave derivedPred null and no predicate is derived.
            expOperator derivedPred = null;

            // Map the relational operator code to its predicate class
            switch(operator)
            {
                case bexpConstants.BEXP_EQUALS:
                    derivedPred = new bexpEquals();
                break;

                case bexpConstants.BEXP_GREATER_THAN:
                    derivedPred = new bexpGreaterThan();
                break;

                case bexpConstants.BEXP_GREATER_THAN_OR_EQUALS:
                    derivedPred = new bexpGreaterThanOrEquals();
                break;

                case bexpConstants.BEXP_LESS_THAN:
                    derivedPred = new bexpLessThan();
                break;

                case bexpConstants.BEXP_LESS_THAN_OR_EQUALS:
                    derivedPred = new bexpLessThanOrEquals();
                break;

                case bexpConstants.BEXP_NOT_EQUALS:
                    derivedPred = new bexpNotEquals();
                break;

                case bexpConstants.BEXP_IS_NULL:
                    derivedPred = new bexpIsNull();
                break;

                case bexpConstants.BEXP_IS_NOT_NULL:
                    derivedPred = new bexpIsNotNull();
                break;
            }

            if (derivedPred != null)
            {
                // Operands are added in order, so c1 becomes operand 0 and c2 becomes operand 1 of
                // the new predicate.
                derivedPred.addOperand(c1);
                derivedPred.addOperand(c2);
                staticPreds.addElement(derivedPred);
            }
        }

        return staticPreds;
    }
}
