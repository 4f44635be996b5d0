package com.taldevex.optimizer;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.FunctionCall;
import com.taldevex.exp.FunctionNode;
import com.taldevex.exp.Operand;

/**
 * A predicate considered as a possible access path on one table, together with the operand that
 * would be supplied to it.
 */
public class AccessCandidate
{

    // An predicate that qualifies for this conflict
    private OptmzrPredicate predicate = null;

    // A fully qualified reference to the associated table
    private ColumnExpression table = null;

    // The expression associated with this predicate
    private Operand expression = null;

    // An offset which specifies where this candidate resides within the
    // relation's full collection
    private int position = 0;

    // An indication of whether this candidate has been chosen
    private boolean chosen = false;


    collxnIEnumerator getScanEnumerator()
    {
        return predicate.getScanEnumerator();
    }

    int getScanCount()
    {
        return predicate.getScanCount();
    }

    public OptmzrPredicate getPredicate()
    {
        return predicate;
    }

    /**
     * This returns the table number of the column reference, not a count.
     */
    public int getTableCount()
    {
        return table.getTableNumber();
    }

    public Operand getExpression()
    {
        return expression;
    }

    int getPosition()
    {
        return position;
    }

    boolean isChosen()
    {
        return chosen;
    }


    void setChosen(boolean clue)
    {
        chosen = clue;
    }

    void setPredicate(OptmzrPredicate input)
    {
        predicate = input;
    }

    void setTable(ColumnExpression reference)
    {
        table = reference;
    }

    void setExpression(Operand input)
    {
        expression = input;
    }

    void setPosition(int offset)
    {
        position = offset;
    }

    // Determine if this expression is dependent on the designated table
    boolean isIndependentOf(Operand expr)
    {
        if (expr instanceof ColumnExpression)
        {
            if (((ColumnExpression)expr).getTable().getName().equals(
                                            table.getTable().getName()))
            {
                return false;
            }
        }
        else if (expr instanceof FunctionCall)
        {

            int size = ((FunctionCall)expr).getArgumentCount();
            for (int ii = 0; ii < size; ii++)
            {
                Operand arg = ((FunctionCall)expr).getArgument(ii);
                if (!isIndependentOf(arg))
                {
                    return false;
                }
            }
        }
        else if (expr instanceof FunctionNode)
        {
            int size = ((FunctionNode)expr).getOperandCount();
            for (int ii = 0; ii < size; ii++)
            {
                Operand arg = ((FunctionNode)expr).getOperand(ii);
                if (!isIndependentOf(arg))
                {
                    return false;
                }
            }
        }
        return true;
    }
}
