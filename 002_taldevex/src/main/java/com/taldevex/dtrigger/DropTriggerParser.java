package com.taldevex.dtrigger;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

/**
 * Implements the parser used to create the Drop Trigger Command.
 * @see parseInterface
 */
public class DropTriggerParser extends parseDDL {
    /**
     * @see parseInterface#parseCommand
     */
    public void parseCommand() throws dbexcpException {
        // The command is registered first, then filled in statement order: the trigger name, then
        // the drop behavior that sets cascade.
        DependencyRecorder lDeleteCommand = new DependencyRecorder();
        // Register the command
        setCommand(lDeleteCommand);
        // Trigger name parse
        lDeleteCommand.setTriggerSpec(parseDDLSchemaObjectName());
        // DropBehavior parse
        lDeleteCommand.setCascade(parseDropBehavior());
    }
}
