package com.taldevex.exp;

import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.SqlDecimal;

/**
 * Multiplies two SqlDecimal operands with SqlDecimal.multiplyResult as the last step of
 * BinaryOperationBase type checking.
 */
public class IntegerMultiplyOperator extends IntegerArithmeticOperation {

	protected DataValue2 combine(DataValue2 left, DataValue2 right) {
		return SqlDecimal.multiplyResult((SqlDecimal)left, (SqlDecimal)right);
	}

}
