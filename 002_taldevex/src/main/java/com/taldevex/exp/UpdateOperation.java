package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ColumnType;
import com.taldevex.tcheck.Visitor;

/**
* Implements the MINUS2(x,y) function, which calculates the difference of two numeric values.
*
*/
public class UpdateOperation extends ComparisonCall {

	/**
	* Constructor for MINUS2(x,y).
	*/
	public UpdateOperation() {}

	/** 
	* Attach the Visitor that type-checks the MINUS2(x,y) expression.
	* @return the Visitor for this Expression
	*/
	public Visitor getVisitor() {
		// Each call returns a new checker instance.
		return new UpdateOperationCheck();
	}
	
	/**
	* Subtract one operand from the other using the algorithms of {@link ColumnType}
	* and store the result.
	* @param result object that stores the result
	* @param operand1 object that holds the 1st operand
	* @param operand2 object that holds the 2nd operand
	* @throws dbexcpException if the operation can't be performed
	*/
	void applyOperator(ColumnType result, ColumnType operand1, ColumnType operand2)
		throws dbexcpException {
		// operand2 is subtracted from operand1, so the order of the arguments matters. The
		// difference is written into result.
		result.subtract3(operand1, operand2);
	}
}
