package com.taldevex.exp;

/**
 * This represents the Current_Database built-in function of SQL. This function
 * returns the database name associated with the current session.
 * Factory implementation for CurrentDatabase.
 * 
 */
public class expCurrentDatabaseFactory implements expISQLFunctionFactory{
    public expCurrentDatabaseFactory() {
        super();
    }
    
    public expSQLFunction getFunctionHandler() {
        // Returns a new node on every call.
        return new expCurrentDatabase();
    }
}
