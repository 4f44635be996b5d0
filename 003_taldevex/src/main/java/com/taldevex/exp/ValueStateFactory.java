/*
 * StateFactory returning a new ValueFunction per call; ExpressionRegistry attaches it to ids 45
 * and 254.
 */
package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;

public class ValueStateFactory implements StateFactory {

	public Function createState() throws dbexcpException {
		return new ValueFunction();
	}
}
