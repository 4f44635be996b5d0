package com.taldevex.exp;

import com.taldevex.datatype.SqlValue;

/**
* Base of the integer arithmetic operations such as ADD,
* SUBTRACT and MULTIPLY. The operands of the operation must both
* have type id 1.
*
*/
public abstract class IntegerArithmeticOperation extends BinaryOperationBase implements SqlValue {

	/**
	 * The type id that non-parameter operands must have. A value of 0 would turn the check off.
	 */
	protected int getExpectedType() {
		return 1;
	}
}
