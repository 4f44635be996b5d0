/*
 * Hands out a new expMin each call, since its running minimum is per-instance state.
 */
package com.taldevex.exp;

/**
 * The MIN factory.
 */
public class expMinFactory implements expISQLFunctionFactory {
    public expSQLFunction getFunctionHandler() { return (expSQLFunction) new expMin(); }
}
