/*
 * Casts both operands to SqlDecimal and returns their SqlDecimal.sumResult; any other value type
 * raises ClassCastException.
 */
package com.taldevex.exp;

import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.ValueSource;

public class AddOperator extends IntegerArithmeticOperation {

	protected ValueSource combine(ValueSource op1, ValueSource op2)  {
		return SqlDecimal.sumResult((SqlDecimal)op1,(SqlDecimal)op2);
	}
}
