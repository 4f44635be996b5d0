package com.taldevex.restore;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class RestoreParser extends parseDDL
{
    /**
     * The command is attached before the clauses are read. Both clauses are optional, and a value
     * not given stays null.
     */
    public void parseCommand() throws dbexcpException{
        RestoreBackupCommand rcmd=new RestoreBackupCommand();
        setCommand(rcmd);

        // optional backup class: built-in table restore or a named class literal
        if (acceptToken(187)){
            rcmd.setClassName("com.taldevex.restore.restoreTables");
        }
        else if (acceptToken(292)){
            expectToken(509);
            // getLastToken() is the string literal just matched by expectToken(509).
            rcmd.setClassName(getLastToken().getStringValue());
        }
        // optional backup location literal
        if (acceptToken(293)){
            expectToken(509);
            rcmd.setBackupPath(getLastToken().getStringValue());
        }
    }
}
