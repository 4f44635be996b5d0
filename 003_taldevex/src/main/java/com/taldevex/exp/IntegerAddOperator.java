/*
 * Adds two SqlDecimal operands with SqlDecimal.addResult as the last step of BinaryOperationBase
 * type checking.
 */
package com.taldevex.exp;

import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.SqlDecimal;

public class IntegerAddOperator extends IntegerArithmeticOperation {

	protected DataValue2 combine(DataValue2 left, DataValue2 right) {
		return SqlDecimal.addResult((SqlDecimal)left, (SqlDecimal)right);
	}

}
