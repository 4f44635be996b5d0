/*
 * Supplies a fresh expAbs handler for each getFunctionHandler call.
 */
package com.taldevex.exp;

public class expAbsFactory implements expISQLFunctionFactory
{

    public expSQLFunction getFunctionHandler()
    {
        return new expAbs();
    }

}
