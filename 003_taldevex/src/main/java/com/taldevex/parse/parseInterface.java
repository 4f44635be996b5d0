package com.taldevex.parse;

import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;

/**
 *
 * parseInterface interface
 */

public interface parseInterface {

	/**
	 * parse a statement based on the tokenization in "ParseContext"
	 * @param context is the ParseContext object
	 */
	public void parse(ParseContext context) throws dbexcpException;

	/**
	 * parse the command
	 */
	public void parseCommand() throws dbexcpException;
}
