package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ColumnType;
import com.taldevex.tcheck.Visitor;

/**
* Implements the PLUS2(x,y) function, which determines the sum of two numeric values.
*
*/
public class InsertOperation extends ComparisonCall {

	/**
	* Constructor for PLUS2(x,y).
	*/
	public InsertOperation() {}

	/** 
	* Attach the Visitor that type-checks the PLUS2(x,y) call.
	* @return the Visitor for this Expression
	*/
	public Visitor getVisitor() {
		// Each call returns a new checker instance.
		return new InsertOperationCheck();
	}
	
	/**
	* Add two operands using the algorithms of {@link ColumnType}
	* and store the result.
	* @param result object that stores the result
	* @param operand1 object that holds the 1st operand
	* @param operand2 object that holds the 2nd operand
	* @throws dbexcpException if the operation can't be performed
	*/
	void applyOperator(ColumnType result, ColumnType operand1, ColumnType operand2)
		throws dbexcpException {
		// The sum is written into result, not returned. The operands are only read.
		result.add3(operand1, operand2);	
	}
}
