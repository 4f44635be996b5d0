package com.taldevex.dview;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

/**
 * This class is used to parse a DROP VIEW statement.
 *
 */
public class dviewParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        dviewCommand command = new dviewCommand();
        setCommand(command);

        // [DROP] VIEW
	command.setViewName(parseSchemaObjectName());
    
        // DropBehavior
        command.setDropBehavior(parseDropBehavior());
    }
}
