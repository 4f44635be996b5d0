package com.taldevex.dconnect;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class dconnectParser extends parseDDL
{

    /**
    * Parses the command.
    * @exception dbexcpException thrown if some exception occured
    */
    public void parseCommand()
        throws dbexcpException
    {
        // The command uses the default constructor, so it holds a new session object.
        dconnectCommand command = new dconnectCommand();

        // Set the command that is being parsed.
        setCommand(command);

        // <user name>
        command.setUserName(parseUserName());
    }
}
