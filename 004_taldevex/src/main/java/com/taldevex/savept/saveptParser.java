/*
 * Parses a savepoint statement by registering a new saveptCommand and storing the parsed savepoint
 * name token, which its execute() later sets.
 */
package com.taldevex.savept;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class saveptParser extends parseDDL {

    /**
     * ParseCommand.
     */
    public void parseCommand() throws dbexcpException {
        // Initialize
        saveptCommand myCommand = new saveptCommand();
        // Registered before the name is parsed, so the command is already set even if name parsing
        // throws.
        setCommand(myCommand);

        // Get the savepoint name.
        myCommand.setSavepointName(parseSQLSavepointName());
    }
}
