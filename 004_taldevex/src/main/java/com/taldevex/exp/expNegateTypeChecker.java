package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * The negation type checker.
 */
public class expNegateTypeChecker
	extends expOperatorTypeChecker
	implements dbexcpConstants{

	/** 
	 * Perform some type checking. Only numeric operand
	 * types are accepted.
	 *
	 * @param o The object.
	 */
	public void typeCheck(Object o) throws dbexcpException {
		// Only the first operand's SQL type is examined, and the accepted codes are listed below.
		expOperator op = (expOperator) o;			
		expInterface exp = op.getOperand(0);
		switch(exp.getData().getSQLType()){
		case sqlDataTypeConstants.SQLNumeric:
		case sqlDataTypeConstants.SQLDecimal:
		case sqlDataTypeConstants.SQLInteger:
		case sqlDataTypeConstants.SQLSmallInt:
		case sqlDataTypeConstants.SQLFloat:
		case sqlDataTypeConstants.SQLReal:
		case sqlDataTypeConstants.SQLDoublePrecision:
		case sqlDataTypeConstants.SQLBigInt:
			// The result takes the operand's type, precision and scale.
			op.setData(dtBase.generateDataForSQLDataType(exp.getData().getSQLType(),
				exp.getData().getPrecision(), exp.getData().getScale()));
			return;
		// Any other operand type is rejected with error 15043.
		default: throw new dbexcpException(dbexcpException.dbexcpInvalidNegateDataType);
		}	
	}
}
