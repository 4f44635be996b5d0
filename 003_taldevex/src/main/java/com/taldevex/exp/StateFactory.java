/*
 * Produces a Function on each call, reporting failure as dbexcpException.
 */
package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;

public interface StateFactory {
	Function createState() throws dbexcpException;
}
