package com.taldevex.duser;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.parse.parseInterface;

/**
 * This implements the compiler methods necessary to
 * parse and define a DROP USER statement.
 *
 * @see compileDefaultFactory
 */

public class duserCompilerFactory extends compileDefaultFactory
{
    /**
     * Only the parser is overridden; the definer comes from compileDefaultFactory.
     */
    public parseInterface getParser()
    {
        return new duserParser();
    }
}
