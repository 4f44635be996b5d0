package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.tcheck.tcheckChecker;

/** 
 * This class contains the type checking for <code>expAssign</code> expressions.    
 *
 */

public class expAssignTypeChecker extends expUniformBinaryTypeChecker implements tcheckChecker
{

    /**
     * Create the type of the result to be generated.
     * 
     * @param operand1 the first operand.
     * @param operand2 the second operand.
     * @return the generated Result.
     * @exception dbexcpException
     */
    protected dtInterface generateResultData(dtInterface operand1, dtInterface operand2) throws dbexcpException
    {
        /*
         * The result takes the data type of the second operand
         */
        dtInterface target = dtBase.generateDataForSQLDataType(operand2.getSQLType());
        // The result takes the target's SQL type and starts as null.
        target.setNullBufferRange();
        return target;
    }

    /**
     * Class name: expAssignTypeChecker <code>getMandatoryType</code> - get the mandatory type for the operands
     * 
     * @return int the mandatory type (none)
     */
    protected int getMandatoryType()
    {
        // 0 means any uniform operand type is accepted.
        return 0; /* The class does not have a mandatory type */
    }

}
