/*
 * Parses a backup statement into a backupCommand, registered before any options are read. Token
 * 187 picks a tables backup via backupTables, and token 314 a log backup via backupLog. Token 226
 * keeps the full backup, with roll-forward or an implementation class string. A string after token
 * 293 becomes userParam.
 */
package com.taldevex.backup;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class backupParser extends parseDDL {

public backupParser() {}

public void parseCommand() throws dbexcpException {
  	backupCommand command = new backupCommand();

	setCommand(command);

    if (acceptToken(187)) {
        command.setUserToolsBackupImpl("com.taldevex.backup.backupTables");
        command.setBackupType(backupCommand.BACKUP_TYPE_TABLES);    	
    }
    else if (acceptToken(314)) {
        command.setUserToolsBackupImpl("com.taldevex.backup.backupLog");
        command.setBackupType(backupCommand.BACKUP_TYPE_LOG);    	
    }
    else if (acceptToken(226)) {
        // Roll-forward and a custom implementation class are alternatives here; only one can
        // follow token 226.
        if (acceptToken(313)) {
            command.setRollForward(true);
        }
        else if (acceptToken(292)) {
            expectToken(509);
            command.setUserToolsBackupImpl(lastToken().getStringValue());
        }
    }
    
	if (acceptToken(293)) {
		expectToken(509);
		command.setUserParam(lastToken().getStringValue());
    }
	
}

}
