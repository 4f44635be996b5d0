package com.taldevex.exp;

import com.taldevex.dt.dtConstants;

/**
 * <code>expBinaryNumericTypeChecker</code> contains the type checking for <code>expBinaryOperator</code> expressions whose
 * operands must be uniform and a mandatory type.
 * 
 * 
 */

 

public abstract class expBinaryNumericTypeChecker extends expUniformBinaryTypeChecker implements
        dtConstants
{

    /**
     * get the mandatory type of the operands
     * 
     * @return int the mandatory type (NUMERIC)
     */
    protected int getMandatoryType()
    {
        // 1 is the numeric base type also tested in expAssign.
        return 1;
    }

}
