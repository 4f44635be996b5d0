package com.taldevex.duser;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

/**
 * Implements the parser used to create the Drop User Command.
 * @see parseInterface
 */
public class DropUserParser extends parseDDL {
    /**
     * parseCommand reads the authorization name first, then the drop behavior that sets cascade on
     * the registered command.
     */
    public DropUserParser() {
    }

    /**
      * @see parseInterface#parseCommand
      */
    public void parseCommand() throws dbexcpException {
        // Construct a new command instance
        DropUserCommand lDropUserCommand = new DropUserCommand();
        // Register the command
        setCommand(lDropUserCommand);
        // User Name parse
        lDropUserCommand.setUserSpec(parseAuthorizationName());
        // DropBehavior parse
        lDropUserCommand.setCascade(parseDropBehavior());
    }
}
