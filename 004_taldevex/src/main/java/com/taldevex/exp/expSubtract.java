/*
 * Numeric subtraction operator: performOperation writes left minus right into dti, so operand
 * order matters, and type checking goes through expSubtractTypeChecker.
 */
package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtNumber;
import com.taldevex.tcheck.tcheckChecker;

public class expSubtract extends expBinaryNumericOperator
{
	public tcheckChecker getTypeChecker()
	{
		return new expSubtractTypeChecker();
	}
    
    void performOperation(dtNumber dti, dtNumber left, dtNumber right) throws dbexcpException
    {
        dti.subtract(left, right);
    }
}
