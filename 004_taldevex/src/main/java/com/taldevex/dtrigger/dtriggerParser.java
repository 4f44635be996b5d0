package com.taldevex.dtrigger;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

/**
 * This class is used to parse DROP TRIGGER statement.
 *
 */
public class dtriggerParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        dtriggerCommand    command = new dtriggerCommand();
        setCommand(command);

        // The schema-qualified name is parsed before the drop behavior clause, in statement order.
        command.setTriggerName(parseSchemaObjectName());
        command.setDropBehavior(parseDropBehavior());
    }
}
