package com.taldevex.signal;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.ExecutableCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.CharacterValue;
import com.taldevex.datatype.StringValue;
import com.taldevex.exp.Operand;

/**
 * This class represents a signal command.
 */

public class SignalCommand extends ExecutableCommand {

    /**
     * A signals of type collxnVector.
     * It is used to store the signals list.
     */
    private collxnVector signals = new collxnVector();

    public SignalCommand() throws dbexcpException {
    }

    /**
     * Evaluates the signals and throws their concatenated text as an error.
     */
    public void execute() throws dbexcpException {

	// An empty signal list gives an empty message, and the exception is still thrown.
	String message = new String();

	for(collxnIEnumerator e=signals.elements(); e.hasMoreElements(); ) {

	    Operand signal = (Operand)e.nextElement();
	    // Each operand is evaluated before its value is read.
	    signal.evaluate();

	    // Every signal value must be a StringValue, or the cast throws ClassCastException.
	    CharacterValue ssv = (StringValue)signal.getValue();
	    message += ssv.getString();
	}

	Object args[] = new Object[1];
	args[0] = message;

	// The command never returns normally; raising this error is its whole effect.
	throw new dbexcpException(25014, args);
    }

    /**
     * Fixed identifier for the signal command.
     */
    public int getCommandId() { return 29; }

    public collxnVector getSignals() { return signals; }

    public void addSignal(Operand signal) {
	signals.addElement(signal);
    }

    public Object[] getAttributes() {
	Object attr[] = { signals };
	return attr;
    }

    public void clear() {

	// After clear, execute and getSignals hit a null list.
	signals = null;
    }
}
