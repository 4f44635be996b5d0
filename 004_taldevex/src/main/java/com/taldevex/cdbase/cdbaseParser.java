package com.taldevex.cdbase;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;

/**
 * Parses CREATE DATABASE name [AT location] into a cdbaseCommand.
 */
public class cdbaseParser extends parseDDL
{

	public void parseCommand() throws dbexcpException
	{
		//setup command
		cdbaseCommand command = new cdbaseCommand();
		setCommand(command);

		//Base  ::=  Database [ AT LocationPath ]
		command.setDatabaseName(parseDatabaseName());
		if (parseOptionalTerm(11))
		{
			command.setLocation(parseLocationPath());
		}
		else
		{
			// No location given: an empty location, as for databases created on connect.
			command.setLocation(new parseToken());
		}
	}

}
