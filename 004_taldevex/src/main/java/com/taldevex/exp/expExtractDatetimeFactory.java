package com.taldevex.exp;

/**
 * This class is the factory for the EXTRACT
 * expression node.
 *
 */

public class expExtractDatetimeFactory
implements expISQLFunctionFactory 
{                                                   

    public expExtractDatetimeFactory()
    {
    }

    public expSQLFunction getFunctionHandler()
    {
	    // Returns a new handler on every call.
	    return new expExtractDatetime();
    }
}
