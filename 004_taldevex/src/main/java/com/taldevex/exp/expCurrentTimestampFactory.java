package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;

/**
 * Represents the Current_Timestamp SQL built-in function.
 * Factory implementation for CurrentTimestampFunction.
 *
 */
public class expCurrentTimestampFactory
implements expISQLFunctionFactory {
    public expCurrentTimestampFactory() {
	    super();
    }

    public expSQLFunction getFunctionHandler() throws dbexcpException {
        // Can throw because the node's constructor can throw.
        return new expCurrentTimestamp();
    }
}
