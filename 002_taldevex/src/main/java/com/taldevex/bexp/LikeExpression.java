package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.DataValue;
import com.taldevex.util.utilPatternMatching;

/**
 * A concrete class that implements the LIKE pattern match test.
 */
public class LikeExpression extends BaseExpression
{
    /**
     * LikeExpression - Constructor for the LikeExpression object
     *
     * @exception  dbexcpException
     */
    public LikeExpression()
        throws dbexcpException
    {
        super();
    }

    /**
     * getPrecedence - Get precedence value.
     *
     * @return      precedence
     */
    public int getPrecedence()
    {
        return 7;
    }

    /**
     * getOperatorId - Get the operator id
     *
     * @return operator id
     */
    public int getOperatorId()
    {
        return 8;
    }

    /**
     * copy - Copy a LikeExpression and its operands.
     *
     * @return      The newly copied Like Expression.
     * @exception   dbexcpException
     */
    public Expression copy()
        throws dbexcpException
    {
        return super.copyWith( new LikeExpression() );
    }

    /**
     * matches - Check the pattern match of the two operands.
     */
    protected boolean matches( int rowIndex )
    {
        //Get the value of operand 1.
        DataValue leftValue = getOperand( 0 ).getValue();
        //Get the value of operand 2.
        DataValue rightValue = getOperand( 1 ).getValue();

        // '%' and '_' are the wildcard characters.
        return utilPatternMatching.patternMatch(
                            leftValue.toString(), rightValue.toString(),
                            '%',
                            '_',
                            getEscapeChar() );
    }

    /**
     * evaluate - Check the operand types and set the result value.
     *
     * @exception   dbexcpException
     */
    protected void evaluate()
        throws dbexcpException
    {
        //Get the value of operand 1.
        DataValue leftValue = getOperand( 0 ).getValue();
        //Get the value of operand 2.
        DataValue rightValue = getOperand( 1 ).getValue();
        // getValue() must hold a BooleanValue for this expression; the result object is reused and
        // filled in below rather than replaced.
        BooleanValue resultValue = ( BooleanValue ) getValue();

        //check sql type of operand 1 and operand 2.
        //at least one operand must have SQL type 1, 12 or 40.
        if( ( leftValue.getSqlType() != 1 )
            && ( rightValue.getSqlType() != 1 )
            && ( leftValue.getSqlType() != 12 )
            && ( rightValue.getSqlType() != 12 )
            && ( leftValue.getSqlType() != 40 )
            && ( rightValue.getSqlType() != 40 ) )
        {
            // The type check runs before the NULL check, so a type mismatch is reported even when
            // an operand is NULL.
            throw new dbexcpException( 10015 );
        }

        //if either operand is NULL, then result is NULL.
        if( leftValue.isNull() || rightValue.isNull() )
        {
            // A NULL operand makes the result NULL without attempting a match, so toString() is
            // never called on a null value.
            resultValue.setNull( true );
            return;
        }

        resultValue.setValue( matches( -1 ) );
    }
}
