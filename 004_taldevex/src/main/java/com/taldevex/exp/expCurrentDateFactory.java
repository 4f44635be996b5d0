package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;

/**
 * Represents the Current_Date SQL built-in function.
 * Factory implementation for CurrentDateFunction.
 *
 */
public class expCurrentDateFactory
implements expISQLFunctionFactory {
    public expCurrentDateFactory() {
	    super();
    }

    public expSQLFunction getFunctionHandler() throws dbexcpException {
        // Can throw because the node's constructor can throw.
        return new expCurrentDate();
    }
}
