package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;

/**
 * Represents the Current_Time SQL built-in function.
 * Factory implementation for CurrentTimeFunction.
 *
 */
public class expCurrentTimeFactory
implements expISQLFunctionFactory {
    public expCurrentTimeFactory() {
	    super();
    }

    public expSQLFunction getFunctionHandler() throws dbexcpException 
    {
	    // Can throw because the node's constructor can throw.
	    return new expCurrentTime();
    }

}
