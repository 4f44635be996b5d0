package com.taldevex.exp;

/**
 * This represents the CurrentSchema() built-in function of SQL. This 
 * function returns the current user Schema for the current user.
 * Factory implementation for CurrentSchema.
 * 
 */
public class expCurrentSchemaFactory implements expISQLFunctionFactory {
    public expCurrentSchemaFactory() {
        super();
    }

    public expSQLFunction getFunctionHandler() {
            // Returns a new node on every call.
            return new expCurrentSchema();
    }
}
