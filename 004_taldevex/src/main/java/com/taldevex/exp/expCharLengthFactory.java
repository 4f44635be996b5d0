/*
 * Creates a new expCharLength handler on every getFunctionHandler call, so calls share no
 * instance.
 */
package com.taldevex.exp;

public class expCharLengthFactory implements expISQLFunctionFactory
{
    /*
     * (non-Javadoc)
     * 
     * @see com.taldevex.exp.expISQLFunctionFactory#getFunctionHandler()
     */
    public expSQLFunction getFunctionHandler()
    {
        return new expCharLength();
    }
}
