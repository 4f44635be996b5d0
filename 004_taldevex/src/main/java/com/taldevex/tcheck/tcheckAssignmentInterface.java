/*
 * Contract for the assignment type-check step run over a compile context.
 */
package com.taldevex.tcheck;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;

public interface tcheckAssignmentInterface {
	public void assignment(compileContext cc) throws dbexcpException; 
}
