package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;

/**
* SQRT implementation.
*
*/
public class SqrtFunction
	extends FunctionBase
	implements FunctionSpec
{

	/** 
	* Create the DataValue that returns the value for this expression.
	* @return the output DataValue
	* @throws dbexcpException if operation not allowed
	*/
	public DataValue getOutput() throws dbexcpException {

		// get the base operand
		DataValue opValue = getOperand(0).getValue();

		ColumnType col = null;
		// a null operand gives a null result
		if (opValue.isNull())
		{
			col = new ColumnType();
			col.setNull(true);
		}
		else
		{		
			ColumnType colDesc = null;
			String str = null; 
			
			if (opValue instanceof ColumnType) {
				colDesc = (ColumnType) opValue;
			} else {
				// Operands that are not ColumnType are converted through their display text.
				str = opValue.toDisplayString();

				colDesc = new ColumnType(str);
			}
			
			double dValue = colDesc.doubleValue();
			// A negative input gives NaN, and the text "NaN" is what the next ColumnType
			// constructor receives.
			dValue = Math.sqrt(dValue);
			// The result goes through Double text: 4 gives "2.0", and 2 gives
			// "1.4142135623730951".
			str = new Double(dValue).toString();
			col = new ColumnType(str);
		}
		return col;
	}

	/**
	* Return function code for this expression.
	* @return the function code.
	*/
	public int getFunctionCode() {
		return 285;
	}
}
