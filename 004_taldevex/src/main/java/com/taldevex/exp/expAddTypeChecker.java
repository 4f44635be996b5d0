package com.taldevex.exp;

import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;

/**
 * This class contains the type checking for <code>expAdd</code> expressions.
 *
 */

 


public class expAddTypeChecker extends expBinaryNumericTypeChecker
{

    /**
     * Return the type of the result to be generated.
     * @param op1 the first operand.
     * @param op2 the second operand.
     * @return the generated Result.
     */
    protected dtInterface generateResultData(dtInterface op1, dtInterface op2)
    {
        /* Compute the result data type */
        return dtNumber.genAddMeta((dtNumber) op1, (dtNumber) op2);
    }
}
