package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;

/**
 * An abstract base class for functions.
 * 
 *
 */
public abstract class AbstractFunction extends CompositeExpression {
	/**
	 * Returns the expression type.
	 */
	protected abstract int getResultType();

	/** 
	 * Creates a new value object appropriate for this function.
	 *
	 * @param args a Vector of arguments
	 * @return the appropriate value object
	 * @exception dbexcpException if an error occurs
	 */
	protected abstract DataValue createResult(collxnVector args) throws dbexcpException;
}
