package com.taldevex.exp;

/**
 * This represents the CurrentUser() built-in function of SQL. This 
 * function returns the user associated with the current session.
 * 
 */
public class expCurrentUserFactory
implements expISQLFunctionFactory
{
    public expCurrentUserFactory()
    {
        super();
    }

    public expSQLFunction getFunctionHandler()
    {
        // Returns a new node on every call.
        return new expCurrentUser();
    }
}
