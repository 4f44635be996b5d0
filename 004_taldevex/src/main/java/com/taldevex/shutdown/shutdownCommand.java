/*
 * Holds the shutdown value chosen during parsing; execute does no work besides reporting that
 * stored value as rows affected, so setCount must run before execute.
 */
package com.taldevex.shutdown;

import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;

public class shutdownCommand extends commandDDL
{
	public shutdownCommand()
	{
	}

	public void execute() throws dbexcpException
	{
		setRowsAffected(_count);
	}

	public void setCount(int count)
	{
		_count = count;
	}

	public int getCommandId()
	{
		return(commandConstants.SHUTDOWN);
	}
	
	private int _count;

}	// shutdownCommand
