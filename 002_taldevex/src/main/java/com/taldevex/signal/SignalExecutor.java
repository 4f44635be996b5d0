package com.taldevex.signal;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.CompileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.DefaultAuthorizer;
import com.taldevex.exp.Operand;
import com.taldevex.session.sessionManager;

/**
 * This class represents the signal statement authorizer.
 */

public class SignalExecutor extends DefaultAuthorizer {

    /**
     * This method authorizes signal statements.
     * @param context Compile context of the statement.
     * @throws dbexcpException Exception while authorization.
     */
    public void authorize(CompileContext context) throws dbexcpException {

	// Only the default check runs; dispatchSignals is not called from here.
	super.authorize(context);
    }

    /**
     * Authorizes each signal operand of the command.
     */
    protected void dispatchSignals(CompileContext context)
	throws dbexcpException
    {
	// The command in the context must be a SignalCommand, or the cast fails.
	SignalCommand command = (SignalCommand)context.getCommand();
	collxnVector signals = command.getSignals();

	for(collxnIEnumerator e=signals.elements(); e.hasMoreElements(); ) {

	    Operand signal = (Operand)e.nextElement();
	    // Each operand is authorized in list order; the first failure stops the loop.
	    authorizeOperand(signal);
	}
    }

    /**
     * Returns the SQL path entries of the current session, each followed by "; ".
     */
    protected String getSessionNames()
	throws dbexcpException {

	// The access check runs before the path is read.
	checkAccess();

	// An empty SQL path gives an empty string; otherwise the result ends with "; ", e.g. "A; B; ".
	String path = new String();

	for(collxnIEnumerator e=sessionManager.getCurrentSession().getSqlPath().elements();
	    e.hasMoreElements(); ) {

	    String name = (String)e.nextElement();
	    path += name + "; ";
	}

	return path;
    }
}
