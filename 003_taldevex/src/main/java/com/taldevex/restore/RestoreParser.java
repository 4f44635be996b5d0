/*
 * Parses a restore statement into a RestoreCommand, choosing the class that does the work and an
 * optional backup directory.
 */
package com.taldevex.restore;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class RestoreParser extends parseDDL {
    public void parseCommand() throws dbexcpException {
        // build a Restore command 
        RestoreCommand command = new RestoreCommand();
        // After buildCreateRequest, token 187 selects the built-in restoreTables class; token 292
        // instead requires a following 509 token, whose string becomes the class name.
        buildCreateRequest(command);

        // check for restoring class
		if (acceptToken(187)) 
			command.setClassName("com.taldevex.restore.restoreTables");
		else if (acceptToken(292)) {
	        expectToken(509);
			command.setClassName(previousToken().getStringValue());
		}

        // check for backup directory
        if (acceptToken(293)) {
	        // The directory clause is optional: once token 293 is accepted, a 509 token must
	        // follow, and its string value becomes the backup directory.
	        expectToken(509);
			command.setBackupDirectory(previousToken().getStringValue());
		}
    }
}
