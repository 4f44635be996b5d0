package com.taldevex.dview;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

/**
 * Implements the parser used to create the Drop View Command.
 * @see parseInterface
 */
public class DropViewParser extends parseDDL {
    /**
     * @see parseInterface#parseCommand
     */
    public void parseCommand()
            throws dbexcpException {
        // Drop view command
        ColumnNullability lDropCommand = new ColumnNullability();
        // Register the command
        setCommand(lDropCommand);

        // View name parse
        lDropCommand.setViewSpec(parseDDLSchemaObjectName());

        // Drop Beheviour parse
        lDropCommand.setCascade(parseDropBehavior());
    }
}
