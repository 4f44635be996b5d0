package com.taldevex.rollback;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class RollbackParser extends parseDDL {
	public void parseCommand() throws dbexcpException {
		RollbackCommand rbc = new RollbackCommand();
		setCommand(rbc);

		// An optional keyword may follow, then an optional savepoint clause.
		acceptToken(217);
		// Without the savepoint clause the command's token stays null when it executes.
		if (acceptToken(194)) {
			expectToken(169);
			rbc.setToken(parseIdentifier());
		}
	}
}
