/*
 * Supplies a new expOctetLength handler each time OCTETLENGTH is requested.
 */
package com.taldevex.exp;

/**
 * The OCTETLENGTH factory.
 */
public class expOctetLengthFactory implements expISQLFunctionFactory {
    public expSQLFunction getFunctionHandler() { return (expSQLFunction) new expOctetLength(); }
}
