package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.StringValue;

/**
* SUBSTRING(<value expression>, <start position>, <string length>)
* returns part of a string.
* The result is an operand formed from the characters of the given
* string operand, starting at the given position.
*
*/
public class SubstringFunction
	extends FunctionBase
	implements FunctionSpec
{

	/** 
	* Create the DataValue that returns the value for this expression.
	* @return the output DataValue
	* @throws dbexcpException if operation not allowed
	*/
	public DataValue getOutput() throws dbexcpException {

		StringValue sv = null;

		// get the three operands
		DataValue op1Value = getOperand(0).getValue();
		DataValue op2Value = getOperand(1).getValue();
		DataValue op3Value = getOperand(2).getValue();

		// Checked before the null test, so a non-ColumnType second or third operand raises 78006
		// even when it is null.
		if (!(op2Value instanceof ColumnType)) {
			Object[] messageArgs = new Object[1];
			messageArgs[ 0 ] = "second";
			throw new dbexcpException(78006, messageArgs);
		}

		if (!(op3Value instanceof ColumnType)) {
			Object[] messageArgs = new Object[1];
			messageArgs[ 0 ] = "third";
			throw new dbexcpException(78006, messageArgs);
		}

		// a null operand gives a null result
		if (op1Value.isNull() || op2Value.isNull() || op3Value.isNull())
		{
			sv = new StringValue();
			sv.setNull(true);
		}
		else
		{		
			String str = op1Value.toDisplayString();

			// Positions are 1-based, so start 1 maps to index 0. A start of 0 or less makes
			// startPos negative and raises 78007.
			int startPos = ((ColumnType)op2Value).intValue2() - 1;
			int strLength = ((ColumnType)op3Value).intValue2();

 			// make sure startPosition is not less than zero
 			if (startPos < 0) {
				Object[] messageArgs = new Object[1];
 				messageArgs[ 0 ] = "second";
       			throw new dbexcpException(78007, messageArgs);
			}	// end if (startPos < 0)

 			// make sure strLength is not less than zero
 			if (strLength < 0) {
				Object[] messageArgs = new Object[1];
 				messageArgs[ 0 ] = "third";
       			throw new dbexcpException(78007, messageArgs);
				
	 		}	// end if (strLength < 0)

			String strSubstring = "";
			int strStringLength = str.length();

			/* special case if the 3rd parameter (string length) has a value 
			   of 32767, then return all the characters starting from startPos
			   to the end of the string.
			   
			   if startPosition + strLength exceeds the length of the string, 
			   the end is cut to the length of the string.
			*/
			if (strLength != 32767) {
				// The end is capped at the string length. For "hello" with start 2 and length 10,
				// startPos is 1 and endPos is 5, giving "ello".
				int endPos = startPos + strLength;

				// if the end goes beyond string size, truncate the string
				if (endPos > strStringLength) {
					endPos = strStringLength;
				}	

				// if startPos and endPos are the same, return an empty string

				if ((startPos > strStringLength) || (startPos == endPos)) {
					// Covers a start past the end. For "abc" with start 4, startPos is 3 and the
					// capped endPos is 3, so the result is empty instead of substring throwing.
					strSubstring = "";
				}
				else {
					strSubstring = str.substring(startPos, endPos);
				}	// end else
			}
			else {
				// if and only if Start position is already greater than string length, return an empty string
				if (startPos >= strStringLength) {
					// For example, "hello" with start 3 and length 32767 gives "llo". A start past
					// the end gives an empty result instead of an exception.
					strSubstring = "";
				} else {
					// obtain a value which starts from startPos till end of the string
					strSubstring = str.substring(startPos);
				}
			}
			sv = new StringValue(strSubstring);
		}
		return sv;
	}

	/**
	* Return function code for this expression.
	* @return the function code.
	*/
	public int getFunctionCode() {
		return 185;
	}
}
