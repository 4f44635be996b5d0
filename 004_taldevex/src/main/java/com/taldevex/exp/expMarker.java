package com.taldevex.exp;

import com.taldevex.dt.dtInterface;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckElement;

/**
 * The marker expression is a "?" in the SQL statement. This
 * is a place in the expression tree it is go access to the data
 * inside another expression tree for the purposes of passing
 * data into they query execution by the user.
 */
public class expMarker 
	extends expBase 
	implements tcheckElement {

	/**
	 * This flag only records whether a bind value was set, and nothing in this class reads it
	 * during evaluation.
	 */
	private boolean m_BindValueInitFlag = false;

	public expMarker() { super(); }
	
	/**
	 * The bind slot is seeded with data, and its SQL type is taken from that data, so data must be
	 * non-null.
	 */
	public expMarker(dtInterface data) {
		super();
		setData(data);
		setDataType(data.getSQLType());
	}
	
	/** 
	 * Evaluate the expression. A marker has nothing to evaluate.
	 */
	public void evaluateExpression() {}

	/**
	 * Returns the bind value init flag.
	 */
	public boolean getBindValueInitFlag() {		
		return m_BindValueInitFlag;
	}

	/** @return TRUE to signal the markers are constant. */
	public boolean isConstant() { return true; }  

	/**
	 * Sets the bind value init flag.
	 */
	public boolean setBindValueInitFlag(boolean value) {		
		// The new value is returned so the caller can set the flag and test it in one step.
		m_BindValueInitFlag = value;
		return m_BindValueInitFlag;
	}

	/** @return The type checker. */
	public tcheckChecker getTypeChecker() { return new expMarkerTypeChecker(); }
}
