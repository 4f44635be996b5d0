package com.taldevex.dview;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

/**
 * This implements the compiler methods necessary to
 * parse and define a DROP VIEW statement.
 *
 * @see compileDefaultFactory
 */

public class dviewCompilerFactory extends compileDefaultFactory
{
    /**
     * Supplies dviewDefiner, so the privilege check runs at define time, before execute.
     */
    public defInterface getDefiner()
    {
        return new dviewDefiner();
    }

    public parseInterface getParser()
    {
        return new dviewParser();
    }
}
