/*
 * Parses DROP SCHEMA into a DropSchemaCommand. The schema name comes from the input, the owner
 * token is filled with the current session's database name, and the parsed drop behavior sets the
 * restrict flag.
 */
package com.taldevex.dschema;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;

/**
 * This class is Command Parser for DROP SCHEMA.
 * It checks for correct syntax.
 *
 *
 */
public class DropSchemaParser extends parseDDL {
	public DropSchemaParser() {
	}
	public void parseCommand()
		throws dbexcpException {
		DropSchemaCommand command = new DropSchemaCommand();
		super.setCommand(command);
		command.setSchemaToken(parseSchemaName());
		parseToken shand = new parseToken();
		sessionManager sm = getSessionManagerInstance();
		Session current = sm.getCurrentSession();
		shand.setStringValue(current.getDatabaseName());
		// setSchemaName stores this token as the schema's owner token, not as its name, which was
		// set from parseSchemaName just above.
		command.setSchemaName(shand);
		command.setRestrict(parseDropBehavior());
	}
	private sessionManager getSessionManagerInstance() {
		return sessionManager.getSessionManager();
	}
}
