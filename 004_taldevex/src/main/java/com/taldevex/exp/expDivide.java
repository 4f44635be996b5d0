package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtNumber;
import com.taldevex.tcheck.tcheckChecker;

/**
 * Represents the divide operation on two numeric operands.
 *
 */
public class expDivide extends expBinaryNumericOperator
{

    /**
     * Return the correct type checker 
     */
    public tcheckChecker getTypeChecker()
    {
            return new expDivideTypeChecker();
    }

    void performOperation(dtNumber left, dtNumber right, dtNumber result)
                        throws dbexcpException
    {
        // The quotient is written into the given result object rather than returned.
        left.divide(right, result);
    }

}
