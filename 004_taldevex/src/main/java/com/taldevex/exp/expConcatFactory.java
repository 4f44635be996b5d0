package com.taldevex.exp;

/**
 * This class is the factory for the string concatenation
 * expression node.
 *
 */

public class expConcatFactory 
implements expISQLFunctionFactory 
{                                                   

    /**
     * Constructor for Concat expression node factory
     */
    public expConcatFactory()
    {
    }

    /**
     * Method to obtain a copy of the Concat function handler.
     * Uses the factory pattern.
     *
     * @return function handler for concat function.
     */
    public expSQLFunction getFunctionHandler()
    {
	    // Each call returns a new handler, so no state is shared between uses.
	    return new expConcat();
    }
}
