package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.StreamValue;
import com.taldevex.datatype.StringValue;

/**
* CHAR_LENGTH(<string expression>) 
* provides the length of a string.
*
*/
public class CharLengthFunction
	extends FunctionBase
	implements FunctionSpec
{

	/** 
	* Create the DataValue that returns the value for the CHAR_LENGTH function expression.
	* @return the output DataValue
	* @throws dbexcpException if operation not allowed
	*/
	public DataValue getOutput() throws dbexcpException {

		ColumnType col = null;

		DataValue opValue = getOperand(0).getValue();

		// based upon the result of the operand return a ColumnType
		if (opValue.isNull())
		{
			col = new ColumnType();
			col.setNull(true);
		}
		else
		{		
			if (!(opValue instanceof StreamValue)) {
				// Among values that are not streams, only StringValue is accepted. Anything else
				// raises 78006 for the first operand.
				if (opValue instanceof StringValue) {
					// This uses toString(), while LENGTH uses toDisplayString().
					String sourceStr = opValue.toString(); 
					int index = sourceStr.length();				
            		col = new ColumnType(new Integer(index).toString());
				} else {
					Object[] messageArgs = new Object[1];
					messageArgs[ 0 ] = "first";
					throw new dbexcpException(78006, messageArgs);
				}
			} else {
				// we have a lobvalue object
				if (((StreamValue)opValue).toLob().getBuffer().isNull()) {
					// A LOB with a null buffer gives a ColumnType with a cleared buffer, not one
					// flagged by setNull(true).
					col = new ColumnType();
					col.clearBuffer();
				} else {
					// The length comes from the LOB, not from a string conversion.
					int length = ((StreamValue)opValue).toLob().getLength2();				
					col = new ColumnType(new Integer(length).toString());
				}
			}	
		}
		return col;
	}

	/**
	* Return function code for this expression.
	* @return the function code.
	*/
	public int getFunctionCode() {
		return 130;
	}
}
