package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.StringValue;
import com.taldevex.session.sessionManager;

/**
 * Current schema function implementation
 */
public class CurrentSchemaFunction extends FunctionBase
        implements FunctionSpec {
    /**
     * Constructor
     */
    public CurrentSchemaFunction() {
        setPrototype(new StringValue());
        setParseId(12);
    }

    /**
     * Evaluate the current schema function
     * @return current schema name
     */
    public DataValue getOutput() throws dbexcpException {
        // The session manager is looked up on every evaluation and never cached, so the schema
        // always comes from the session current at that moment.
        sessionManager sm = requireSessionManager();
        return new StringValue(sm.getCurrentSession().getSchemaName());
    }

    /**
     * Get the function code identifying this function
     * @return function code
     */
    public int getFunctionCode() {
        return 243;
    }

    /**
     * Returns the static session manager as it stands and adds no check of its own.
     */
    private sessionManager requireSessionManager() {
        return sessionManager.getSessionManager();
    }
}
