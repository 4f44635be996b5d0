package com.taldevex.exp;

import com.taldevex.dt.dtInterface;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckElement;

/** 
 * The null expression. The null 
 * expresison is the expression that
 * evaluates to null.
 */
public class expNull
	extends expBase
	implements tcheckElement {

	/**
	 * With this constructor no data is set, so the expression has no type until data is supplied.
	 */
	public expNull() { super(); }

	/**
	 * The null is given the type of its data, so data must not be null.
	 */
	public expNull(dtInterface data) {
		super();
		setData(data);
		setDataType(data.getSQLType());
	}
	
	/** 
	 * Evaluate the expression tree. The null expression
	 * does nothing important at the moment. 
	 *
	 */
	public void evaluateExpression() {}

	/** @return TRUE to signal expression is constant. */
	public boolean isConstant() { return true; }  

	/** @return The type checker. */
	public tcheckChecker getTypeChecker() { return new expNullTypeChecker(); }
}
