package com.taldevex.exp;

/**
 * This represents the CurrentSession() built-in function of SQL. This 
 * function returns the current user session id for the current user.
 * Factory implementation for CurrentSession.
 * 
 */
public class expCurrentSessionFactory implements expISQLFunctionFactory {
	public expCurrentSessionFactory() {
	}

	public expSQLFunction getFunctionHandler() {
		// Returns a new node on every call.
		return new expCurrentSession();
	}
}
