package com.taldevex.exp;

import com.taldevex.tcheck.tcheckChecker;

/**
 * The type checker for expDefault nodes.
 * 
 */
public class expDefaultTypeChecker implements tcheckChecker
{

    public expDefaultTypeChecker()
    {
    }

    /**
     * Type checking is done when the data object in the expDefault
     * was created.
     */
    public void typeCheck(Object object) 
    {
    }

}
