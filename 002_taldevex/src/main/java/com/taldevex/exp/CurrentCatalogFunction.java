package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.StringValue;
import com.taldevex.session.sessionManager;

/**
 * Current catalog function implementation
 */
public class CurrentCatalogFunction extends FunctionBase
        implements FunctionSpec {
    /**
     * Constructor
     */
    public CurrentCatalogFunction() {
        setPrototype(new StringValue());
        setParseId(12);
    }

    /**
     * Evaluate the current catalog function
     * @return current catalog name
     */
    public DataValue getOutput() throws dbexcpException {
        // The catalog is read from the session current at evaluation time, in the same way as the
        // schema function.
        sessionManager sm = requireSessionManager();
        return new StringValue(sm.getCurrentSession().getCatalogName());
    }

    /**
     * Get the function code identifying this function
     * @return function code
     */
    public int getFunctionCode() {
        return 244;
    }

    /**
     * Returns the static session manager unchanged and performs no extra check.
     */
    private sessionManager requireSessionManager() {
        return sessionManager.getSessionManager();
    }
}
