package com.taldevex.savept;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class SavepointParser extends parseDDL {
	/**
	 * Constructor
	 */
	public SavepointParser() {
		super();
	}

	/**
	 * Creates a SavepointCommand and hands it the parseToken holding the
	 * name of the savepoint.<p>
	 */
	public void parseCommand() throws dbexcpException {
		SavepointCommand sp = new SavepointCommand();
		setCommand(sp);
		// The savepoint name is the only operand, and no optional keywords are accepted.
		sp.setToken(parseIdentifier());
	}
}
