/*
 * Supplies a new expLength handler each time LENGTH is requested.
 */
package com.taldevex.exp;

/**
 * The LENGTH factory.
 */
public class expLengthFactory implements expISQLFunctionFactory {
    public expSQLFunction getFunctionHandler() { return (expSQLFunction) new expLength(); }
}
