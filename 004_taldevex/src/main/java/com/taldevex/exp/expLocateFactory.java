/*
 * Supplies a new expLocate handler on every call, so none is shared.
 */
package com.taldevex.exp;

/**
 * The LOCATE factory.
 */
public class expLocateFactory implements expISQLFunctionFactory {
    public expSQLFunction getFunctionHandler() { return (expSQLFunction) new expLocate(); }
}
