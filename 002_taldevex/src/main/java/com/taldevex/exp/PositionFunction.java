package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;

/**
* POSITION(<string expression> IN <string expression>) 
* determines the start position of a string within another string.
* The result is one more than the index of the first string in the
* second one, or 0 if it is not found.
*
*/
public class PositionFunction
	extends FunctionBase
	implements FunctionSpec
{

	/** 
	* Create the DataValue that returns the value for this expression.
	* @return the output DataValue
	* @throws dbexcpException if operation not allowed
	*/
	public DataValue getOutput() throws dbexcpException {

		ColumnType col = null;

		// get the two operands
		DataValue op1Value = getOperand(0).getValue();
		DataValue op2Value = getOperand(1).getValue();

		// a null operand gives a null result
		if (op1Value.isNull() || op2Value.isNull())
		{
			col = new ColumnType();
			col.setNull(true);
		}
		else
		{		
			String str = op1Value.toDisplayString();

 			String sourceStr = op2Value.toDisplayString(); 

			// The first operand is searched for inside the second. The match is exact on display
			// strings, with no collator applied.
			int index = sourceStr.indexOf(str);
			
			// Not found (-1) gives 0. Searching for "lo" in "hello" finds index 3 and returns 4.
			col = new ColumnType(new Integer(index+1).toString());
		}
		return col;
	}

	/**
	* Return function code for this expression.
	* @return the function code.
	*/
	public int getFunctionCode() {
		return 144;
	}
}
