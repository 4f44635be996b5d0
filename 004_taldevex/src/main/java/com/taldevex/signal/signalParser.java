/*
 * Parses a signal statement as one expression, which becomes the only message of a new
 * signalCommand registered before the expression is read.
 */
package com.taldevex.signal;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDMLDQL;

public class signalParser extends parseDMLDQL
{
	
	public void parseCommand() throws dbexcpException
	{
		signalCommand command = new signalCommand();
		setCommand(command);
		command.addMessage(parseExpression());
	}
	
} // signalParser
