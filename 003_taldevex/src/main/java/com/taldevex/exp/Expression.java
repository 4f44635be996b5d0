package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue2;
import com.taldevex.tcheck.TypeCheckable;

/**
 * Defines a very general interface for execution nodes.
 */
public interface Expression extends TypeCheckable
{
	/**
	 * compute the value of this expression if it is dirty.
	 */
	public void evaluate() throws dbexcpException;

	/**
	 * return the value the receiver expression produces
	 */
	public DataValue2 getValue();

	/**
	 * return an indication of whether this expression is valid
	 */
	public boolean isValid() throws dbexcpException;

	/**
	 * set the value to the specified DataValue
	 */
	public void setValue(DataValue2 type);

	/**
	 * mark the receiver expression for computing on next call to evaluate().
	 */
	public void setDirty(boolean dirty);

	/**
	 * return a boolean indicating whether or not the receiver expression
	 * has been dirtied.
	 */
	public boolean isDirty();

}
