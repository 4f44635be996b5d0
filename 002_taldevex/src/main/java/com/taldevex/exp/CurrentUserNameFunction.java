package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.StringValue;
import com.taldevex.session.sessionManager;

/**
 * Current user name function implementation
 */
public class CurrentUserNameFunction extends FunctionBase
        implements FunctionSpec {
    /**
     * Constructor
     */
    public CurrentUserNameFunction() {
        // Parse id 12 is shared with the other string-valued session functions in this package.
        setPrototype(new StringValue());
        setParseId(12);
    }

    /**
     * Evaluate the current user function
     * @return current user name
     */
    public DataValue getOutput() throws dbexcpException {
        // The name is read from whichever session is current at evaluation time, not at
        // construction. The same instance can therefore serve several sessions.
        return new StringValue(sessionManager.getSessionManager().
                getCurrentSession().getUserName());
    }

    /**
     * Get the function code identifying this function
     * @return function code
     */
    public int getFunctionCode() {
        return 49;
    }
}
