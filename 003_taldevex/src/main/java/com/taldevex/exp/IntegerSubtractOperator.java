package com.taldevex.exp;

import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.SqlDecimal;

/**
 * Subtracts two SqlDecimal operands with SqlDecimal.subtractResult as the last step of
 * BinaryOperationBase type checking.
 */
public class IntegerSubtractOperator extends IntegerArithmeticOperation {

	protected DataValue2 combine(DataValue2 left, DataValue2 right) {
		return SqlDecimal.subtractResult((SqlDecimal)left, (SqlDecimal)right);
	}

}
