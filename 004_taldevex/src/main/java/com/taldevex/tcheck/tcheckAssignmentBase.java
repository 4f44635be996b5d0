/*
 * Default assignment type check: implements the interface and leaves the compile context
 * unchanged.
 */
package com.taldevex.tcheck;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;

public class tcheckAssignmentBase implements tcheckAssignmentInterface {
	public void assignment(compileContext cc) throws dbexcpException {
		// do nothing by default
	}
}
