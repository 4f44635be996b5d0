package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ColumnType;
import com.taldevex.tcheck.Visitor;

/**
* Implements the MULTIPLY2(x,y) function, which determines the product of two numeric values.
*
*/
public class ReplaceOperation extends ComparisonCall {

	/**
	* Constructor for MULTIPLY2(x,y).
	*/
	public ReplaceOperation() {}

	/** 
	* Attach the Visitor that type-checks the MULTIPLY2(x,y) call.
	* @return the Visitor for this Expression
	*/
	public Visitor getVisitor() {
		// Each call returns a new checker instance.
		return new ReplaceOperationCheck();
	}
	
	/**
	* Multiply two operands using the algorithms of {@link ColumnType}
	* and store the result.
	* @param result object that stores the result
	* @param operand1 object that holds the 1st operand
	* @param operand2 object that holds the 2nd operand
	* @throws dbexcpException if the operation can't be performed
	*/
	void applyOperator(ColumnType result, ColumnType operand1, ColumnType operand2)
		throws dbexcpException {
		// The product is written into result, not returned. operand1 and operand2 are only read.
		result.multiply3(operand1, operand2);	
	}
}
