package com.taldevex.bexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.exp.Operand;

/**
 * A concrete class that implements the logical OR operation.
 */
public class OrExpression extends OperatorExpression
{
    /**
     * prepare - Prepare for processing by evaluating the expression.
     *
     * @exception   dbexcpException
     */
    public void prepare()
        throws dbexcpException
    {
        // The expression is evaluated eagerly here, so every operand up to the first TRUE is
        // computed during prepare.
        evaluate();
    }

    /**
     * getOperatorId - Get the operator id.
     *
     * @return     the operator id.
     */
    public int getOperatorId()
    {
        return 14;
    }

    /**
     * copy - Copy a OrExpression and its operands.
     *
     * @return     The newly copied Or Expression.
     * @exception   dbexcpException
     */
    public Expression copy()
        throws dbexcpException
    {
        return super.copyInto( new OrCopy() );
    }

    /**
     * toString - Return string value of an OR expression.
     *
     * @return  The string representation of the OR expression.
     */
    public String toString()
    {
        //Get the base string.
        String temp = ( "OR"
            + super.toString() );

        return temp;
    }

    /**
     * evaluate - Evaluate the operator and its operands.
     *
     * @exception   dbexcpException
     */
    protected void evaluate()
        throws dbexcpException
    {
        // This follows three-valued logic: NULL only decides the result when no operand is TRUE.
        // With no operands at all, the result is FALSE.
        boolean sawNull = false;
        //The type of value returned by the OR expression is
        //always Boolean.
        BooleanValue resultValue = ( BooleanValue ) getValue();
        collxnIEnumerator e = getOperands();

        // The loop stops at the first TRUE, and operands after it are never computed.
        while( e.hasMoreElements() )
        {
            //Get a reference to the operand.
            Operand op = ( Operand ) e.nextElement();

            //Compute the operand's value.
            op.computeValue();

            // Every operand must yield a BooleanValue, or this cast throws.
            BooleanValue bvalue = ( BooleanValue ) op.getValue();
            //if you find NULL then set the flag.
            if( bvalue.isNull() )
            {
                sawNull = true;
                // Scanning continues because a later TRUE still makes the whole result TRUE.
                continue;
            }

            //if you find TRUE, then result is TRUE
            if( bvalue.booleanValue() )
            {
                resultValue.setValue( true );
                return;
            }
        }

        //if NULL was found and no TRUE return NULL.
        if( sawNull )
        {
            // This is reached only when every operand was NULL or FALSE and at least one was NULL.
            resultValue.setNull( true );
            return;
        }

        //if this point is reached then return FALSE.
        resultValue.setValue( false );
    }
}
