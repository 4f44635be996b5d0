package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.StringValue;

/**
* Concatenates two String-type operands.
* The result of a concatenation is an operand formed by
* concatenating the given string operands.
*
*/
public class ConcatOperation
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

		// get the two operands
		DataValue op1Value = getOperand(0).getValue();
		DataValue op2Value = getOperand(1).getValue();

		// a null operand gives a null result
		if (op1Value.isNull() || op2Value.isNull())
		{
			// If either side is null, the result is a null StringValue, not the text of the other
			// operand.
			sv = new StringValue();
			sv.setNull(true);
		}
		else
		{		
			// Display strings are used, so non-string operands are joined in their display form.
			String str1 = op1Value.toDisplayString();
			String str2 = op2Value.toDisplayString();
			String str = str1 + str2;
			sv = new StringValue(str);
			// Size is the combined character count: "ab" joined with "cde" gives size 5.
			sv.setSize(str1.length()+str2.length());
			sv.setPrecision(0);
		}
		return sv;
	}

	/**
	* Return function code for this expression.
	* @return the function code.
	*/
	public int getFunctionCode() {
		return -506;
	}
	
	/** 
	* Set size and scale for the output datatype.
	* @param args list of operands to the Call
	* @param output DataValue which returns the expression value after evaluation
	*/
	public void setBounds(collxnVector args, DataValue output) {	
	    // we know args.length == 2
		Operand arg1 = (Operand) args.elementAt(0);
		// Both casts require args to hold exactly two Operand elements.
		Operand arg2 = (Operand) args.elementAt(1);
		// An operand whose value is null adds 0. Sizes 10 and 20 give an output size of 30.
		int size = 0;
		if (arg1.getValue() != null)
			size += arg1.getValue().getSize();
		if (arg2.getValue() != null)
			size += arg2.getValue().getSize();
  		output.setSize(size);
  		output.setPrecision(0);
	}
}
