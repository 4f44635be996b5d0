package com.taldevex.signal;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDMLDQL;

/**
 * This class is used by the parser to parse SIGNAL statement SQL command.
 */

public class SignalParser extends parseDMLDQL {

    /**
     * This method parses SIGNAL statements.
     * @throws dbexcpException Exception occurs while parsing.
     */
    public void parseCommand() throws dbexcpException {

	// The command is registered before the operand is parsed, so it exists even if parsing fails.
	SignalCommand command = new SignalCommand();
	setCommand(command);

	// The parser adds exactly one operand, though the command can hold a list.
	command.addSignal(parseOperand());
    }
}
