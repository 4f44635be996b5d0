package com.taldevex.parse;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;

/**
 *
 * parseInterface interface
 */

public interface parseInterface {

	/**
	 * parse a statement based on the tokenization in "compileContext"
	 * @param context is the compileContext object
	 */
	public void parse(compileContext context) throws dbexcpException;

	/**
	 * parse the command
	 */
	public void parseCommand() throws dbexcpException;
}
