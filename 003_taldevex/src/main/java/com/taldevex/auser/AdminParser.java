/*
 * Builds a SetUserDefaultsCommand from the statement. It reads the user name, then an optional
 * password clause and an optional default-schema clause, each introduced by its own token. The
 * command's execute changes the password or schema only when the matching value is not the empty
 * string.
 */
package com.taldevex.auser;

import com.taldevex.cuser.CreateUserCommand;
import com.taldevex.cuser.CreateUserParser;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

/**
 * Parser for the user administration statement.
 */
public class AdminParser extends CreateUserParser {

public void parseCommand() throws dbexcpException {
	CreateUserCommand cmd = new SetUserDefaultsCommand();
	
	onlyUserName_dropUser(cmd);
	cmd.setNameExpression(nonReservedIdentifier());
	if( acceptToken(227)) {
	    cmd.setPasswordToken(onlyPassword_alterUser());
		// Token 280 after the password marks it as already encrypted; without it the flag is
		// cleared explicitly.
		if (acceptToken(280)) {
	    	cmd.setPasswordEncrypted(true);
		} else {
	    	cmd.setPasswordEncrypted(false);
		}
	}
	if( acceptToken(56)) {
		expectToken(290);

	    cmd.setDefaultSchemaExpression(nonReservedIdentifier());
	}
}

/**
 * Returns the session manager.
 */
private sessionManager parseIdentitySpec() {
   	return sessionManager.getSessionManager();
}

}
