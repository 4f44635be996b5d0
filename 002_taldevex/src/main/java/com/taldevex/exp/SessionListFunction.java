package com.taldevex.exp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.StringValue;
import com.taldevex.session.sessionManager;

/**
 * Session list function implementation
 */
public class SessionListFunction extends FunctionBase implements FunctionSpec {
    /**
     * Constructor
     */
    public SessionListFunction() {
        setPrototype(new StringValue());
        setParseId(12);
    }

    /**
     * Evaluate the session list function
     * @return current list of connections
     */
    public DataValue getOutput() throws dbexcpException {
        sessionManager sm = requireSessionManager();
        collxnIEnumerator e = sm.getCurrentSession().getConnectionNames().elements();
        // Names are joined with ", ", with nothing before the first. For example, connections A
        // and B give "A, B". With no connections the result is an empty string, not null.
        String output = new String("");
        while (e.hasMoreElements()) {
            if (!output.equals("")) output = output + ", ";
            // Each element is cast to String, so the connection-name collection must hold only
            // strings.
            output = output + (String)e.nextElement();
        }
        return new StringValue(output);
    }

    /**
     * Get the function code identifying this function
     * @return function code
     */
    public int getFunctionCode() {
        return 46;
    }

    private sessionManager requireSessionManager() {
        return sessionManager.getSessionManager();
    }
}
