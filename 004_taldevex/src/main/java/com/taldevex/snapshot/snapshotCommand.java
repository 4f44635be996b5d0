/*
 * Runs as the inherited select, except that execute first sets the snapshot flag so the select
 * execution that follows sees it.
 */
package com.taldevex.snapshot;

import com.taldevex.command.commandConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.select.selectCommand;

public class snapshotCommand extends selectCommand
{
	public snapshotCommand()
	{
	}

	public void execute() throws dbexcpException
	{
		setUnisyncSnapshotFlag();
		super.execute();
	}
	
	public int getCommandId()
	{
		return(commandConstants.SNAPSHOT);
	}
	
} // snapshotCommand
