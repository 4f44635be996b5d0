package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.dbexcp.dbexcpException;

/**
 * MOD of two integer-valued operands. The result is a SqlDecimal, and the result type is 2.
 */
public class ModuloOperator extends Function implements Evaluable {

	public ModuloOperator() {
		setResult(new SqlDecimal());
		setResultType(2);
	}

	public DataValue2 evaluate(collxnVector collxnVector) throws dbexcpException {

		DataValue2 ret = null;

		//get the left value and right value

		DataValue2 left = (DataValue2)collxnVector.elementAt(0);
		DataValue2 right = (DataValue2)collxnVector.elementAt(1);

		//if either side is null, return null
		if (left.isNull() || right.isNull()) {
			ret = new SqlDecimal();
			ret.setBufferNull(true);
			return ret;
		}

		//perform modulo on the two operands
		SqlDecimal leftOperand = null;
		SqlDecimal rightOperand = null;
		long intLeftOperand, intRightOperand;

		if (left instanceof SqlDecimal) leftOperand = (SqlDecimal)left;
		else {
			// An operand that is not a decimal is converted through its string form.
			String textVal = left.getString();
			leftOperand = new SqlDecimal(textVal);
		}

		//error out if arg is not an integer
		if (leftOperand.getScale() > 0) {
			Object [] args = new Object[1];
			args[0] = leftOperand.toString();
			throw new dbexcpException(25203, args);
		}

		if (right instanceof SqlDecimal) rightOperand = (SqlDecimal)right;
		else {
			String textVal = right.getString();
			rightOperand = new SqlDecimal(textVal);
		}

		//error out if arg is not an integer
		if (rightOperand.getScale() > 0) {
			Object [] args = new Object[1];
			args[0] = rightOperand.toString();
			throw new dbexcpException(25203, args);
		}

		intLeftOperand = leftOperand.getLongValue();

		//check for out of range
		if ((intLeftOperand > 2147483647L)
		|| (intLeftOperand < -2147483648L)) {
			Object [] args = new Object[1];
			args[0] = new Long(intLeftOperand);
			throw new dbexcpException(25203, args);
		}

		intRightOperand = rightOperand.getLongValue();

		//check for out of range
		if ((intRightOperand > 2147483647L)
		|| (intRightOperand < -2147483648L)) {
			Object [] args = new Object[1];
			args[0] = new Long(intRightOperand);
			throw new dbexcpException(25203, args);
		}

		//a zero divisor is a division by zero
		if (intRightOperand == 0) {
			throw new dbexcpException(25211, "");
		}

		//both operands are integers do the modulo MOD = a - (a / n) * n
		long result = intLeftOperand - (intLeftOperand / intRightOperand) * intRightOperand;
		ret = new SqlDecimal((int)result);
		return ret;
	}

	public int getId() {
		return 120;
	}
}
