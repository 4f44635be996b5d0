package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.StringValue;
import com.taldevex.session.sessionManager;

/**
 * Session id function implementation
 */
public class SessionIdFunction extends FunctionBase implements FunctionSpec {
    /**
     * Constructor
     */
    public SessionIdFunction() {
        setPrototype(new StringValue());
        setParseId(12);
    }

    /**
     * Evaluate the session id function
     * @return current connection id
     */
    public DataValue getOutput() throws dbexcpException {
        sessionManager sm = sessionManager.getSessionManager();
        // The numeric session id becomes its decimal text to fit the string prototype. For
        // example, session 7 gives the string "7".
        return new StringValue(new Integer(sm.getCurrentSession().getSessionId()).toString());
    }

    /**
     * Get the function code identifying this function
     * @return function code
     */
    public int getFunctionCode() {
        return 245;
    }
}
