package com.taldevex.connect;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

/**
 * Parses CONNECT TO database USER user PASSWORD password into a connectCommand.
 */
public class connectParser extends parseDDL
{

    /**
    * Parses the command.
    * @exception dbexcpException thrown if some exception occured
    */
    public void parseCommand()
        throws dbexcpException
    {
        connectCommand command = new connectCommand();

        // Set the command that is being parsed.
        setCommand(command);

        // <database name>; it is set first, as setUserName binds the user to it.
        command.setDatabaseName(parseDatabaseName());

        // USER <user name>
        parseMandatoryTerm(PARSE_TYPE_USER);
        command.setUserName(parseUserName());

        // PASSWORD <password>
        parseMandatoryTerm(PARSE_TYPE_PASSWORD);
        command.setPassword(parseUserPassword());
    }
}
