/*
 * Accepts a composite node only when its first child's value has a type code from 2 through 9, and
 * throws 15043 for any other code.
 */
package com.taldevex.exp;

import com.taldevex.datatype.DataValue2;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;

public class NumericTypeCheck extends ExpressionBase implements dbexcpConstants {

	public void a(Object arg) throws dbexcpException {
		CompositeExpression node = (CompositeExpression)arg;

		DataValue2 value = node.childAt(0).getValue();
		switch (value.getTypeCode()) {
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
		throw new dbexcpException(15043);
	}
}
