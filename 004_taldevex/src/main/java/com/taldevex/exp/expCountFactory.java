package com.taldevex.exp;

/**
 * Represents the COUNT SQL Aggregate function.
 * Factory implementation for the CountFunction.
 *
 */
public class expCountFactory
implements expISQLFunctionFactory {
    public expCountFactory() {
	    super();
    }

    public expSQLFunction getFunctionHandler() {
        // A new handler per call so each COUNT keeps its own count.
        return new expCount();
    }
}
