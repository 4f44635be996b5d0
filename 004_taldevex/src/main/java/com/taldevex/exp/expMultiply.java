package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtNumber;
import com.taldevex.tcheck.tcheckChecker;

/**
 * The "*" expression operator. This operator is used to multiply two numbers of the same type together. 	
 * The result is one number of this type.<BR><BR>
 * Types allowed: <BR>
 * SHORT <BR>
 * INT <BR>
 * LONG <BR>
 * FLOAT <BR>
 * DOUBLE <BR>
 * NUMBER <BR>
 * DECIMAL  <BR><BR>
 */
public class expMultiply extends expBinaryNumericOperator {
	
	public tcheckChecker getTypeChecker() {
		return new expMultiplyTypeChecker();
	}	

	/**
	 * The result object is passed in and filled by multiply, so no new number is allocated on each
	 * evaluation.
	 */
	void performOperation(dtNumber result, dtNumber left, dtNumber right) throws dbexcpException {
		result.multiply(left, right);
	}
}
