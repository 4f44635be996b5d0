/*
 * Boolean operator node that can build its own logical negation.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expIOperator;

public interface bexpInterface extends expIOperator
{
public bexpInterface not()
	throws dbexcpException;
}
