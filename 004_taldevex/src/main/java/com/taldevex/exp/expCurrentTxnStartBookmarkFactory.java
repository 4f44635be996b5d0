/*
 * Factory that creates a new expCurrentTxnStartBookmark node on each getFunctionHandler call.
 */
package com.taldevex.exp;

public class expCurrentTxnStartBookmarkFactory implements expISQLFunctionFactory
{
    public expCurrentTxnStartBookmarkFactory()
    {
        super();
    }

    public expSQLFunction getFunctionHandler()
    {
        return new expCurrentTxnStartBookmark();
    }
}
