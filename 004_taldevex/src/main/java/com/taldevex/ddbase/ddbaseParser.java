/*
 * Parses the statement that deletes a database: registers a fresh ddbaseCommand with setCommand
 * first, then stores the single parsed database name on it.
 */
package com.taldevex.ddbase;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class ddbaseParser extends parseDDL
{

	public void parseCommand() throws dbexcpException
	{
		//setup command
		ddbaseCommand command = new ddbaseCommand();
		setCommand(command);

		//Base  ::=  Database
		command.setDatabaseName(parseDatabaseName());
	}	

}
