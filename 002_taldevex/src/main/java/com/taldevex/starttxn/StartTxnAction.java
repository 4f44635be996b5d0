package com.taldevex.starttxn;

import com.taldevex.compile.CompileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.CommandBase;

/**
 * This class is an empty Action class for start transaction statements.
 */
public class StartTxnAction extends CommandBase {

	/**
	 * Empty method.
	 */
	public void execute(CompileContext ctx) throws dbexcpException {
		// nothing.
	}
}
