/*
 * Type-checks a query expression that calls a method. Without a method reference it throws 25006.
 * For a method of kind 86 it copies the value type, identity spec, column list and identity value
 * from the return descriptor onto the node.
 */
package com.taldevex.exp;

import com.taldevex.datatype.DataValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.tcheck.TypeChecker;

public class FunctionTypeResolver implements TypeChecker {

	public void a(Object o) throws dbexcpException {

		QueryExpression node = (QueryExpression) o;

		if ( node.getMethodRef() == null ) {
			throw new dbexcpException(25006, "function in this syntax");
		}

		// The same object is treated as an AbstractExpression so the setters below can be used.
		AbstractExpression tableNode = (AbstractExpression) o;

		// take the value and its attributes from the method's return descriptor
		if ( node.getMethodRef().getMethodDef().getKind() == 86 ) {
			TypeDescriptor2 def = node.getMethodRef().getReturnDescriptor();
			tableNode.setValue(DataValue.createByTypeCode(def.parseIdentityValue()));
			tableNode.setIdentitySpec(def.parseIdentitySpec());
			tableNode.setColumnList(def.parseColumnList());
			tableNode.setIdentityValue(def.parseIdentityValue());
		}

	}

}
