/*
 * Reads CREATE USER into a CreateUserCommand: the user name, a required token, then the password
 * token. An optional token marks the password as already encrypted, and another optional token
 * followed by a required one introduces the default schema name.
 */
package com.taldevex.cuser;

import com.taldevex.parse.parseDDL;
import com.taldevex.session.sessionManager;

public class CreateUserParser extends parseDDL {

	/**
	 * Parses the CREATE USER statement and creates a
	 * CreateUserCommand object.
	 */
	public void parseCommand()
		throws com.taldevex.dbexcp.dbexcpException {
		CreateUserCommand command = new CreateUserCommand();
		buildCreateRequest(command);
		command.setNameExpression(readName());

		expect(227);

		command.setPasswordToken(readToken());

		if (accept(280)) {
			command.setPasswordEncrypted(true);
		}
		else {
			command.setPasswordEncrypted(false);
		}

		if (accept(56)) {
			expect(290);
			command.setDefaultSchemaExpression(readName());
		}
	}

	/**
	 *
	 * @return the session manager.
	 */
	private sessionManager parseIdentitySpec() {
		return sessionManager.getSessionManager();
	}

}
