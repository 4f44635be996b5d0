package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;

/**
 * An interface implemented by expression types capable of computing results.
 * 
 *
 */
public interface Evaluable {
	/** 
	 * Generates a result based on the passed in values.
	 *
	 * @param arguments a <code>collxnVector</code> of argument values
	 * @return a value
	 * @see com.taldevex.datatype.DataValue
	 * @exception dbexcpException if an error occurs
	 */
	DataValue evaluate(collxnVector arguments) throws dbexcpException;

	/**
	 * Returns the function id for this class.
	 *
	 * @return a function id
	 */
	int getId();
}
