/*
 * Type-checks function nodes by building their result value. The node's children go into a vector,
 * createResult makes the value, and the node's declared result type is set on it. The protected
 * checks reject a first argument with a disallowed type before running the same evaluation.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;

public class FunctionArgumentEvaluator extends ExpressionBase implements dbexcpConstants {

	public void a(Object node) throws dbexcpException {
		evaluateArguments(node);
	}

	protected void rejectLargeTypes(Object context) throws dbexcpException {
		// Type codes 17, 18, 30, 31, 40 and 41 on the first child raise 78002, and any other code
		// goes on to evaluation.
		int t = ((CompositeExpression)context).childAt(0).getValue().getTypeCode();

		switch(t) {
		case 17:
		case 18:
		case 30:
		case 31:
		case 40:
		case 41:
			throw new dbexcpException(78002);
		}
		evaluateArguments(context);
	}

	protected void checkIntegerArgument(Object context) throws dbexcpException {
		DataValue2 ret = ((CompositeExpression)context).childAt(0).getValue();
		// A first argument whose value is not a SqlDecimal fails with 78002 before the type-code
		// check runs.
		if (!(ret instanceof SqlDecimal)) {
			throw new dbexcpException(78002);
		}
		rejectLargeTypes(context);
	}

	public void evaluateArguments(Object context) throws dbexcpException {
		AbstractFunction node = (AbstractFunction)context;
		int count = node.childCount();

		collxnVector collxnVector = new collxnVector();
		for (int i = 0; i < count; i++) {
			// The child expressions themselves, not their values, are passed to createResult.
			collxnVector.addElement(node.childAt(i));
		}

		DataValue2 value = node.createResult(collxnVector);
		// Whatever type code createResult gave the value is replaced with the node's result type.
		value.setTypeCode(node.getResultType());
		node.setResult(value);
	}
}
