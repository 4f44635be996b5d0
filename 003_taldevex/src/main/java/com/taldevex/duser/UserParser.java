/*
 * Builds a DropRoleCommand: it is registered through buildCreateRequest, then given the parsed
 * user reference and cascade flag.
 */
package com.taldevex.duser;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

/**
 * Parses Drop User commands.
 */
public class UserParser extends parseDDL
{
    public UserParser()
    {
    }

    public void parseCommand() throws dbexcpException
    {
        DropRoleCommand cmd = new DropRoleCommand();
        buildCreateRequest(cmd);

        cmd.setRoleRef(parseUserReference());
        cmd.setCascade(parseCascade());
    }
}
