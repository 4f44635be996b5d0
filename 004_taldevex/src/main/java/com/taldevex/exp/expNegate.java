package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtNumber;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.tcheck.tcheckChecker;

/**
 * The negation expression operator. Takes a single 
 * numeric argument and negates it therefore 
 * 9 becomes -9  
 * Types allowed: <BR>
 * SHORT <BR>
 * INT <BR>
 * LONG <BR>
 * FLOAT <BR>
 * DOUBLE <BR>
 * NUMBER <BR>
 * DECIMAL <BR>
 * <BR><BR>
 */
public class expNegate extends expUnaryOperator {

	public expNegate() {
		super();
		setData(new dtNumber());
		// The data type is preset here until the type checker gives the operand's; the result
		// number is reused on every evaluation.
		setDataType(sqlDataTypeConstants.SQLInteger);
	}

	/** @return The type checker. */
	public tcheckChecker getTypeChecker() {	return new expNegateTypeChecker(); }
	
	protected void evaluateOperator() throws dbexcpException {
		if (getOperand(0).getData().isNull()) getData().setNull(true);
		else ((dtNumber) getData()).negate((dtNumber) getOperand(0).getData());
	}
}
