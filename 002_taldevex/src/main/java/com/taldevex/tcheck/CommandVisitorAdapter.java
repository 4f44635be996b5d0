package com.taldevex.tcheck;

import com.taldevex.compile.CompiledStatement;
import com.taldevex.dbexcp.dbexcpException;

/**
 * An adaptor for use with visitors for clients that must
 * provide statement visitor capabilities. Does nothing by default.
 */
public class CommandVisitorAdapter implements CommandVisitor
{

	/**
	 * This empty body accepts every command, so subclasses override only what they need.
	 */
	public void checkCommand(CompiledStatement command) throws dbexcpException
	{
	}
}
