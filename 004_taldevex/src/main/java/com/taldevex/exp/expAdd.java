package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtNumber;
import com.taldevex.tcheck.tcheckChecker;

/**
 * expAdd class
 */
public class expAdd extends expBinaryNumericOperator
{

    /**
     * Store in the destination the sum of the two source operands.
     */
    void performOperation(dtNumber destination, dtNumber source, dtNumber srcextra) throws dbexcpException
    {
        // The destination receives the sum; operands come from expBinaryNumericOperator in operand
        // order.
        destination.add(source, srcextra);
    }

    /*************************************************************************************

     * Returns a Type Checker *
     * 
     * @return tcheckChecker expAddTypeChecker.
     */
    public tcheckChecker getTypeChecker()
    {
        // A fresh checker per call; the result type comes from dtNumber.genAddMeta.
        return new expAddTypeChecker();
    }

}
