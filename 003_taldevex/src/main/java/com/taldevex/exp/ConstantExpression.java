/*
 * Leaf holding a fixed value typed from that value; open does nothing, it is always valid, and
 * CompositeExpression.equivalent treats any two as equivalent.
 */
package com.taldevex.exp;

import com.taldevex.datatype.DataValue2;
import com.taldevex.tcheck.CheckState;
import com.taldevex.tcheck.SimpleTypeChecked;

public class ConstantExpression extends AbstractExpression implements
		SimpleTypeChecked {
	public ConstantExpression() {

	}

	public ConstantExpression(DataValue2 pValue) {
		setDataValue(pValue);
		setDataType(pValue.getDataType());
	}

	public CheckState createState() {
		return new ConstantCheckState();
	}

	public void open() {
	
	}

	public boolean isValid() {
		return true;
	}
}
