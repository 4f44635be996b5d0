/*
 * Parses a signal statement as exactly one expression, which becomes the only item of a new
 * SignalCommand that is set as the parser's command first.
 */
package com.taldevex.signal;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Expression;
import com.taldevex.parse.parseDMLDQL;

public class SignalParser extends parseDMLDQL {
    public void parseCommand() throws dbexcpException {
        SignalCommand signalCommand = new SignalCommand();
        this.setCommand(signalCommand);
        Expression expression = this.parseExpression();
        signalCommand.addItem(expression);
    }
}
