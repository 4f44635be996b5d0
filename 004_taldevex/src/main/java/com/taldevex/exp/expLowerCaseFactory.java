/*
 * Returns a new expLowerCase handler on every call for LOWERCASE.
 */
package com.taldevex.exp;

/**
 * The LOWERCASE factory.
 */
public class expLowerCaseFactory implements expISQLFunctionFactory {
    public expSQLFunction getFunctionHandler() { return (expSQLFunction) new expLowerCase(); }
}
