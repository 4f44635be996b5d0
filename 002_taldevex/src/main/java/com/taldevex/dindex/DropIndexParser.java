/*
 * Creates a RenameTableCommand and stores the parsed index definition on it.
 */
package com.taldevex.dindex;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class DropIndexParser extends parseDDL
{

    public void parseCommand() throws dbexcpException
    {
        RenameTableCommand renameTableCommand = new RenameTableCommand();
        setCommand(renameTableCommand);
        renameTableCommand.setIndexDef(parseIndexDef());
    }
}
