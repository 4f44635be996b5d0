package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ColumnType;
import com.taldevex.tcheck.Visitor;

/**
* Implements the DIVIDE2(x,y) function, which divides one numeric value by another.
*
*/
public class DeleteOperation extends ComparisonCall {

	/**
	* Constructor for DIVIDE2(x,y).
	*/
	public DeleteOperation() {}

	/** 
	* Attach the Visitor that typechecks the DIVIDE2(x,y) expression.
	* @return the Visitor for this Expression
	*/
	public Visitor getVisitor() {
		// Each call returns a new checker instance.
		return new DeleteOperationCheck();
	}
	
	/**
	* Divide one operand by the other using the algorithms of {@link ColumnType}
	* and store the result.
	* @param result object that stores the result
	* @param operand1 object that holds the 1st operand
	* @param operand2 object that holds the 2nd operand
	* @throws dbexcpException if the operation can't be performed
	*/
	void applyOperator(ColumnType result, ColumnType operand1, ColumnType operand2)
		throws dbexcpException {
		// operand1 is divided by operand2, so swapping them changes the quotient. The quotient is
		// written into result.
		result.divide(operand1, operand2);	
	}
}
