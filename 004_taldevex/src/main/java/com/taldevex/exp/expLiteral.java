package com.taldevex.exp;

import com.taldevex.dt.dtInterface;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckElement;

/** 
 * A literal expression which provides the general way
 * to allow data to me modified directly on this node. Very
 * useful for most of the expressions that take in data parameters.
 * The data is generally setup as part of the type check phase.
 */
public class expLiteral extends expBase implements tcheckElement {	

	/**
	 * The data is left unset here and is expected to be supplied later, usually during type
	 * checking.
	 */
	public expLiteral() { super(); }
	
	public expLiteral(dtInterface data) { 
		super();
		setData(data);
		// The SQL type is taken from the data, so data must not be null.
		setDataType(data.getSQLType());
	}
	
	/** 
	 * Evaluate the expression. A literal has nothing to evaluate.
	 */
	public void evaluateExpression() {	}

	/** @return TRUE to signal expressions of this type are constant. */
	public boolean isConstant() { return true; }  

	/** @return The type checker. */
	public tcheckChecker getTypeChecker() { return new expLiteralTypeChecker(); }

	/** @return The string representation. */
	public String toString() {	return new String("CONSTANT");	}
}
