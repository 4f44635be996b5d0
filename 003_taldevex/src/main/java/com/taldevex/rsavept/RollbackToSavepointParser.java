/*
 * Builds a RollbackToSavepointCommand, registers it as the current command, then stores the parsed
 * identifier on it as the savepoint name.
 */
package com.taldevex.rsavept;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class RollbackToSavepointParser extends parseDDL {
	public void parseCommand() throws dbexcpException {
		RollbackToSavepointCommand rsc = new RollbackToSavepointCommand();
		setCommand(rsc);
		rsc.setToken(parseIdentifier());
	}
}
