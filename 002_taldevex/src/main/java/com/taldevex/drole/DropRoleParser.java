package com.taldevex.drole;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

/**
 * This class is responsible for parsing a drop role statement
 *
 */
public class DropRoleParser extends parseDDL {

    /**
     * Parse a drop role command
     *
     * @exception dbexcpException is thrown if unexpected token parsed
     */
    public void parseCommand() throws dbexcpException {

        DropRoleCommand command = new DropRoleCommand();
        // The command is registered before any token is parsed, so it is already set if parsing
        // the name or drop behavior throws.
        setCommand(command);
        command.setNameValue(parseName());

        // The parsed flag replaces the command's default of cascade true.
        boolean cascade = parseDropBehavior();
        command.setCascade(cascade);
    }
}
