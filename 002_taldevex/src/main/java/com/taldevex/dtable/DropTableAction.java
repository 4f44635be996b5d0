package com.taldevex.dtable;

import com.taldevex.compile.CommandContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.CommandExecutorBase;
import com.taldevex.syscat.SystemCatalog;

/**
 *
 * <P>This is the executor responsible for initializing and carrying out
 * the commands in the DropTableCommand object to perform a DROP TABLE.
 */

public class DropTableAction extends CommandExecutorBase
{
    /**
     *Initializes the command object
     */
    public void initialize(CommandContext command) throws dbexcpException
    {
        super.initialize(command);
    }

    protected void executeDrop(CommandContext command) throws dbexcpException
    {
        DropTableCommand dropTable = (DropTableCommand) command.getCommand();

        String corrName = dropTable.getSchemaToken().getStringValue();
        String tableName = dropTable.getTableToken().getStringValue();
        SystemCatalog.dropTable(corrName, tableName, false);
    }
}
