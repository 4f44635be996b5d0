/*
 * Turns a parsed command into a DropDatabaseCommand. The command is registered with
 * buildCreateRequest before the identifier naming the database is read and stored.
 */
package com.taldevex.ddbase;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class DatabaseDdlParser extends parseDDL {

    public  void parseCommand() throws dbexcpException {

        DropDatabaseCommand cmd = new DropDatabaseCommand();
        buildCreateRequest(cmd);
        cmd.setDatabaseName(parseIdentifier());

    }

}
