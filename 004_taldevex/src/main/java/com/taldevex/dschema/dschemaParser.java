/*
 * Builds a schema-drop command from the parsed schema name and drop behavior, registering it with
 * setCommand before parsing.
 */
package com.taldevex.dschema;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;

public class dschemaParser extends parseDDL
{
    public dschemaParser()
    {
    }
    public void parseCommand() throws dbexcpException
    {
        dschemaCommand command = new dschemaCommand();
        setCommand(command);
        command.setSchemaName(parseSchemaName());
        parseToken databaseName = new parseToken();
        // The database name is not parsed but taken from the command's current session.
        databaseName.setStringValue(command.getSession().getDatabaseName());
        command.setDatabaseName(databaseName);
        // True means CASCADE, false RESTRICT.
        command.setDropBehavior(parseDropBehavior());
    }
    private sessionManager getSessionManager()
    {
        return sessionManager.getSessionManager();
    }
}
