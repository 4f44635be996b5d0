package com.taldevex.dtable;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

/**
 *
 * <P>Handles the parsing of the <TABLE> from
 *
 * DROP TABLE <TABLE>
 */
public class DropTableParser extends parseDDL
{
    /**
     * Parses a DROP TABLE command into an Command object
     */
    public void parseCommand() throws dbexcpException
    {
        DropTableCommand command = new DropTableCommand();
        setCommand(command);

        //Scan the name of the table being affected and the restrict option
        command.setObjectName(parseDDLSchemaObjectName());
        command.setRestrict(parseDropBehavior());
    }
}
