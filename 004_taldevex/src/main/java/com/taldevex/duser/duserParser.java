/*
 * Parses DROP USER into a duserCommand: first the user name, then an optional IN clause naming the
 * database, then the drop behavior.
 */
package com.taldevex.duser;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDatabaseName;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;

/**
 * This class is used to parse DROP USER statement.
 *
 */
public class duserParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        duserCommand command = new duserCommand();
        setCommand(command);

        // [DROP] USER
        command.setUserName(parseUserName());
        
        // Without IN, the database is the current session's database, so "DROP USER X" run in a
        // session on database D targets user X in D.
        if (parseOptionalTerm(PARSE_TYPE_IN))
        {
            // := | IN DatabaseName
            command.setDatabaseName(parseDatabaseName());
        }
        else
        {
            // The session's database name is wrapped in a token so it can be passed on as a
            // defDatabaseName, just like a parsed one.
            parseToken databaseName = new parseToken();
            databaseName.setStringValue(sessionManager.getSessionManager().getCurrentSession().getDatabaseName());
            command.setDatabaseName(new defDatabaseName(databaseName));
        }
            
        // DropBehavior
        command.setDropBehavior(parseDropBehavior());
    }
}
