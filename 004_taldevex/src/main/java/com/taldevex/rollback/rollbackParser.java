package com.taldevex.rollback;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

/**
 * Parses ROLLBACK [WORK] [TO SAVEPOINT name] into a rollbackCommand.
 */
public class rollbackParser extends parseDDL
{
    /**
     * ParseCommand.
     */
    public void parseCommand() throws dbexcpException {
        // Initialize
        rollbackCommand myCommand = new rollbackCommand();
        // The command is registered before parsing, so a parse error still leaves it set on this
        // parser.
        setCommand(myCommand);

        // Work - is the optional, ROLLBACK WORK.
        parseOptionalTerm(217);

        // Get the savepoint clause (TO SAVEPOINT name).
        if (parseOptionalTerm(194)) {
            // Once the first term of the savepoint clause is seen, the second is mandatory and a
            // missing one is a parse error.
            parseMandatoryTerm(169);

            myCommand.setRollbackPoint(parseSQLSavepointName());
        }
    }
}
