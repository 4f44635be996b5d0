/*
 * Hands out a new expMax each call, since its running maximum is per-instance state.
 */
package com.taldevex.exp;

/**
 * The MAX factory.
 */
public class expMaxFactory implements expISQLFunctionFactory {
    public expSQLFunction getFunctionHandler() { return (expSQLFunction) new expMax(); }
}
