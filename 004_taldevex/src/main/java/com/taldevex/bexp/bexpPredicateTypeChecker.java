package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expUniformBinaryTypeChecker;

/**
 * This is the binary type checker for COMPARISON operators. 
 * 
 */
public class bexpPredicateTypeChecker extends expUniformBinaryTypeChecker 
{

    public bexpPredicateTypeChecker() { }

    protected int getMandatoryType() {
        // 0 means no operand type is imposed; the operands only have to agree with each other.
        return 0;
    }
    /**
     * return a new boolean.
     */
    protected  dtInterface generateResultData(dtInterface dt1, dtInterface dt2)
         throws dbexcpException
    {
        // Comparisons always produce a boolean, whatever the operand types are.
        return new dtBoolean();
    }
}
