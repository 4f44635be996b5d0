package com.taldevex.call;

import com.taldevex.compile.CommandDefinition;
import com.taldevex.def.StatementDefinition;
import com.taldevex.parse.parseInterface;

/**
 * CallCommandDefinition is the command definition of the CALL command
 *
 */
public class CallCommandDefinition extends CommandDefinition
{
    /**
     * CallCommandDefinition() constructor
     */
    public CallCommandDefinition()
    {
    }

    /**
     * createDefinition creates a new CallStatement
     */
    public StatementDefinition createDefinition()
    {
	// Every CALL command is resolved by a fresh CallStatement.
	return (new CallStatement());
    }

    /**
     * getParser returns a CallParser
     */
    public parseInterface getParser()
    {
	// A new parser is returned on each call, so no parse state is shared.
	return (new CallParser());
    }
}
