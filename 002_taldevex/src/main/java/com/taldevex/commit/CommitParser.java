package com.taldevex.commit;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

/**
 * The actual commit parser.
 * 
 */ 
public class CommitParser extends parseDDL
{
    /**
     * Parses a COMMIT statement into a CommitCommand.
     */
    @Override
    public void parseCommand() throws dbexcpException
    {
        setCommand(new CommitCommand());
        // The command is set before token 217 is expected.
        expectToken(217);
    }
}
