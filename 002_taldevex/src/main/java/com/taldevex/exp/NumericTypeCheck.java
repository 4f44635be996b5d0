package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;

/**
* Typecheck visitor that accepts only SQL types 2 to 9 for the first operand.
*
*/
public class NumericTypeCheck extends ExpressionBase
		implements dbexcpConstants {

	public void visit(Object obj) throws dbexcpException {
		FunctionCall e = (FunctionCall)obj;
		// Only the first operand's SQL type is checked. The second operand is not inspected.
		int code = e.getOperand(0).getValue().getSqlType();
		switch (code) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				return;
		}
		// Any code outside 2 to 9 is rejected.
		throw new dbexcpException(15043);
	}
}
