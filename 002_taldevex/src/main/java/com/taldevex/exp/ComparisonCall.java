package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ColumnType;

/**
* This class provides logic needed to implement binary arithmetic operation functions
* such as "plus" and "multiply".
*
*/
public abstract class ComparisonCall extends BinaryOperation {
		
	/**
	* Invoke the operator on a pair of input values and assign the
	* result to an output value.
	* @throws dbexcpException if the operation can't be performed
	*/
 	protected void evaluate() throws dbexcpException {
		// The casts require the result value and both operand values to be ColumnType, or a
		// ClassCastException is thrown. Operand 0 is passed first and operand 1 second, which
		// matters for divide and subtract.
		applyOperator(
			(ColumnType) this.getValue(), 
			(ColumnType) this.getOperand(0).getValue(), 
			(ColumnType) this.getOperand(1).getValue());
	}
	
	/**
	* Invoke the operator on a pair of input values and assign the
	* result to an output value.
	* @param result object to which the result is assigned
	* @param op1 object holding the first operand.
	* @param op2 object holding the second operand.
	* @throws dbexcpException if the operation can't be performed
	*/
	abstract void applyOperator(ColumnType result, ColumnType op1, ColumnType op2)
		throws dbexcpException;
}
