package com.taldevex.shutdown;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class shutdownParser extends parseDDL
{
	//	an optional trailing keyword selects the alternate shutdown count
	public void parseCommand() throws dbexcpException
	{
		shutdownCommand command = new shutdownCommand();
		setCommand(command);
		// The default count is set first so it holds when the optional term is absent.
		command.setCount(-1000);
		if (parseOptionalTerm(283))
			command.setCount(-1001);
	}
} // shutdownParser
