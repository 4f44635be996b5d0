/*
 * Binary operation whose combine ignores the first operand and returns a fresh, cleared value of
 * the second operand's type; its expected type is 0.
 */
package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ValueBase;
import com.taldevex.datatype.ValueSource;
import com.taldevex.tcheck.TypeChecker;

public class NullSafeOperator 
	extends BinaryOperationBase 
	implements TypeChecker {

	protected ValueSource combine(ValueSource op1, ValueSource op2) 
		throws dbexcpException
	{
		ValueSource result = ValueBase.createByTypeCode(op2.getTypeCode());
		result.clearValue();
		return result;
	}

	protected int getExpectedType() {
		return 0x00;
	}
}
