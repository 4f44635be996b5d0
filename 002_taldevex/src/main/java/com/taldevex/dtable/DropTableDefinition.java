package com.taldevex.dtable;

import com.taldevex.compile.CommandDefinition;
import com.taldevex.def.CommandExecutor;
import com.taldevex.parse.parseInterface;

/**
 *
 * <P>This is the containing definition for the DROP TABLE command.  This is
 * responsible for returning the parser and executor objects to handle the
 * SQL command.
 *
 */
public class DropTableDefinition extends CommandDefinition
{
    public DropTableDefinition() {}

    public CommandExecutor newExecutor() { return new DropTableAction(); }

    public parseInterface getParser() { return new DropTableParser(); }
}
