package com.taldevex.exp;

/**
 * This represents the CurrentPath() built-in function of SQL. This
 * function returns the current user path for the current user.
 * Factory implementation for CurrentPath.
 * 
 */
public class expCurrentPathFactory
implements expISQLFunctionFactory
{
    public expCurrentPathFactory()
    {
        super();
    }
   
    public expSQLFunction getFunctionHandler()
    {
        // Returns a new node on every call.
        return new expCurrentPath();
    }
}
