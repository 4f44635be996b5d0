/*
 * Parses a savepoint-release statement by registering a new rsaveptCommand and storing the parsed
 * savepoint name token, which its execute() later releases.
 */
package com.taldevex.rsavept;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class rsaveptParser extends parseDDL {

    /**
     * ParseCommand.
     */
    public void parseCommand() throws dbexcpException {
        // Initialize
        rsaveptCommand myCommand = new rsaveptCommand();
        // Registered before the name is parsed, so the command is already set even if name parsing
        // throws.
        setCommand(myCommand);

        // Get the rls name.
        myCommand.setSavepointName(parseSQLSavepointName());
    }
}
