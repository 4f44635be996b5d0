package com.taldevex.signal;

import com.taldevex.compile.CommandFactory;
import com.taldevex.def.Authorizer;
import com.taldevex.parse.parseInterface;

/**
 * This class represents the signal statement compiler factory.
 */

public class SignalCommandFactory extends CommandFactory {

    /**
     * The authorizer for SIGNAL is the SignalExecutor class.
     */
    public Authorizer getAuthorizer() {
	return new SignalExecutor();
    }

    /**
     * Returns the parser for SIGNAL statements.
     */
    public parseInterface getParser()
    {
	// Returns a new parser on every call, so no parse state is shared.
	return new SignalParser();
    }
}
