package com.taldevex.exp;

/**
 * The UPPERCASE factory.
 */
public class expUpperCaseFactory implements expISQLFunctionFactory {
    /**
     * A fresh UPPERCASE handler is returned on each call.
     */
    public expSQLFunction getFunctionHandler() { return (expSQLFunction) new expUpperCase(); }
}
