package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtNumber;

/** 
 * Base class for Numeric operations.    
 *
 */


 

public abstract class expBinaryNumericOperator extends expBinaryOperator
{

    /**************************************************************************

     * Evaluate the expression for numbers.
     * @exception dbexcpException
     */
    protected void evaluateOperator () throws dbexcpException
    {
        // Casts assume the type checker ensured numeric operands and destination.
        performOperation((dtNumber)getData(), (dtNumber)getOperand(0).getData(), (dtNumber)getOperand(1).getData());
    }

    /**************************************************************************

     * Do the work... (Subclasses implement this)
     * @param destination  the destination expression data field.
     * @param source1  the first source operand.
     * @param source2  the second source operand.
     * @exception dbexcpException
     */
    abstract void performOperation (dtNumber destination, dtNumber source1, dtNumber source2)
    		throws dbexcpException;


}
