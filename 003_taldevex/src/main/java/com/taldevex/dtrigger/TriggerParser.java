/*
 * Builds a TriggerInvalidateCommand: it is registered through buildCreateRequest first, then given
 * the parsed name reference and cascade flag.
 */
package com.taldevex.dtrigger;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

/**
 * Parses Trigger commands.
 */
public class TriggerParser extends parseDDL
{
    public TriggerParser()
    {
    }

    public void parseCommand() throws dbexcpException
    {
        TriggerInvalidateCommand cmd = new TriggerInvalidateCommand();
        buildCreateRequest(cmd);

        cmd.setNameRef(parseTableReference());
        cmd.setEnabled(parseCascade());
    }
}
