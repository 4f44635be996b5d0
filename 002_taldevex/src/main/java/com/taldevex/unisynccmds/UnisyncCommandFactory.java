package com.taldevex.unisynccmds;

import com.taldevex.compile.CommandFactory;
import com.taldevex.def.CommandDefinition;
import com.taldevex.parse.parseInterface;

/** <p>Factory for the definition and the parser of the PUBLISH command.
*/
public class UnisyncCommandFactory
        extends CommandFactory
{
    /** Build a new definition for this command. */
    public CommandDefinition createDefinition()
    {
        // Definition used for the PUBLISH command; the command is parsed by SyncRowSetParser.
        return new PublishCommandDefinition();
    }

    /** Build a new parser for this sql. */
    public parseInterface getParser()
    {
        return new SyncRowSetParser();
    }


}
