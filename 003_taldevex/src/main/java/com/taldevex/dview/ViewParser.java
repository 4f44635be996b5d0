/*
 * Builds a DropViewCommand: it is registered through buildCreateRequest, then given the parsed
 * view reference and cascade flag.
 */
package com.taldevex.dview;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

/**
 * Parses Drop View commands.
 */
public class ViewParser extends parseDDL
{
    public ViewParser()
    {
    }

    public void parseCommand() throws dbexcpException
    {
        DropViewCommand cmd = new DropViewCommand();
        buildCreateRequest(cmd);

        cmd.setViewRef(parseTableReference());
        cmd.setCascade(parseCascade());
    }
}
