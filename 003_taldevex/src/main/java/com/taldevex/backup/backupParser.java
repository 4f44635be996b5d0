package com.taldevex.backup;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class backupParser extends parseDDL {

public backupParser() {}

public void parseCommand() throws dbexcpException {
  	backupCommand command = new backupCommand();

	setCommand(command);

    if (parseOptionalTerm(187)) {
        command.setUserToolsBackupImpl("com.taldevex.backup.backupTables");
        command.setBackupType(backupCommand.BACKUP_TYPE_USER_TOOLS);    	
    }
    else if (parseOptionalTerm(314)) {
        command.setUserToolsBackupImpl("com.taldevex.backup.backupLog");
        command.setBackupType(backupCommand.BACKUP_TYPE_ROLLFORWARD_LOG);    	
    }
    else if (parseOptionalTerm(226)) {
        if (parseOptionalTerm(313)) {
            command.setRollForward(true);
        }
        else if (parseOptionalTerm(292)) {
            parseMandatoryTerm(509);
            command.setUserToolsBackupImpl(parseNextToken().getStringValue());
        }
    }
    
	if (parseOptionalTerm(293)) {
		parseMandatoryTerm(509);
		command.setUserParam(parseNextToken().getStringValue());
    }
	
}

}
