/*
 * Parses the lock-table command: a table reference, then token 96, then lock mode 3 if token 319
 * matches, or mode 6 after a required token 320, then token 321, and finally an optional token 303
 * that sets no-wait.
 */
package com.taldevex.lockTabCmd;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDMLDQL;

public class LockTableParser extends parseDMLDQL
{
	public LockTableParser()
	{}

	public void parseCommand() throws dbexcpException
	{	
		LockTableStatement stmt = new LockTableStatement();
		
		setCommand(stmt);
		stmt.setTable(parseTableReference());

		expectToken(96); 

		// get lock mode
		if (matchToken(319)) 
			stmt.setLockMode((byte) 3);
		else {
			expectToken(320);
			stmt.setLockMode((byte) 6);
		}
		expectToken(321); 

		// optional no-wait clause
		if (matchToken(303)) {
			stmt.setNoWait(true);
		} 
	}
}
