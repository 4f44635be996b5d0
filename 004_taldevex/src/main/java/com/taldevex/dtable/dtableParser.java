/*
 * Parses DROP TABLE into a new dtableCommand, reading the schema-qualified table name first and
 * then the drop behavior.
 */
package com.taldevex.dtable;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class dtableParser extends parseDDL 
{
    public void parseCommand() throws dbexcpException 
    {
        dtableCommand command = new dtableCommand();
        setCommand(command);
        command.setTableName(parseSchemaObjectName());
        command.setDropBehavior(parseDropBehavior());
    }
}
