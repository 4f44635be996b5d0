package com.taldevex.shutdown;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

/**
 * This class parses SHUTDOWN.
 */

public class ShutdownParser extends parseDDL {

    public void parseCommand() throws dbexcpException {

	// The command is registered before any optional keyword is matched, so it exists even when
	// only SHUTDOWN is given.
	ShutdownCommand sc = new ShutdownCommand();

	setCommand(sc);

	//Set it to the default shutdown mode
	sc.setShutdownMode(-1000);

	// Terminate all sessions of the database
	if (matchToken(283) == true) {
	    // Token 283 selects mode -1001; a later match of token 161 overrides it.
	    sc.setShutdownMode(-1001);
	}

	// Close the connection pool only
	if (matchToken(161) == true) {
	    // Checked after token 283, so when both tokens match, mode -1002 wins.
	    sc.setShutdownMode(-1002);
	}
    }
}
