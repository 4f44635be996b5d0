/*
 * Applies parsed settings to the user's catalog row, found by user name. When a password was
 * given, its hash is stored; when a default schema was given, it is set or cleared in the row's
 * comment. The row is then written with a single update.
 */
package com.taldevex.auser;

import com.taldevex.cuser.CreateUserCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysNamedTypeRow;

/**
 * Command that updates a user's password and default schema.
 */
public class SetUserDefaultsCommand extends CreateUserCommand {

public void execute() throws dbexcpException {
	SysNamedTypeRow userRow = null;
	userRow = PasswordHasher.findUser(getUserName());

	if( ! getPassword().equals("")) {
		storePasswordHash(userRow);
	}
	
	String defaultSchema = getDefaultSchema();
	
	if (!defaultSchema.equals("")) {
		// The literal NONE clears the stored schema; any other name is validated before being
		// stored.
		if (defaultSchema.equals("NONE"))
			userRow.setComment("");
		else {
			PasswordHasher.validateSchema(defaultSchema);

			userRow.setComment(defaultSchema);
		}
	}	

	userRow.update();
}

public int getCommandId() {
	return 36;
}

}
