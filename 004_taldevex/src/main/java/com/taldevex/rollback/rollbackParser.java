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
        parseOptionalTerm(PARSE_TYPE_WORK);

        // Get the savepoint clause (TO SAVEPOINT name).
        if (parseOptionalTerm(PARSE_TYPE_TO)) {
            // Once the first term of the savepoint clause is seen, the second is mandatory and a
            // missing one is a parse error.
            parseMandatoryTerm(PARSE_TYPE_SAVEPOINT);

            myCommand.setRollbackPoint(parseSQLSavepointName());
        }
    }
}
