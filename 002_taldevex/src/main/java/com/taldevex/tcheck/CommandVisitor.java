package com.taldevex.tcheck;

import com.taldevex.compile.CompiledStatement;
import com.taldevex.dbexcp.dbexcpException;

/**
 * This interface defines the visit method for commands.
 */
public interface CommandVisitor
{


	/**
	 * Called with a compiled statement; implementations may check or rewrite its command and throw
	 * dbexcpException to reject it.
	 */
	public void checkCommand(CompiledStatement command)
		throws dbexcpException;
}
