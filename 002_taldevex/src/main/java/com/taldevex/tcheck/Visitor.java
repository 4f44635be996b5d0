package com.taldevex.tcheck;

import com.taldevex.dbexcp.dbexcpException;

/**
 * This interface is to be used by all objects that
 * are to provide a visitor pattern for detail processing.
 */
public interface Visitor
{
	/**
	 * Visits the given object.
	 */
	public void visit(Object goInfo)
		throws dbexcpException;
}
