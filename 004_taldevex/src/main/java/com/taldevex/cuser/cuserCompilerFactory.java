package com.taldevex.cuser;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.parse.parseInterface;

/**
 * Only the parser differs; every other compile piece for CREATE USER comes from
 * compileDefaultFactory.
 */
public class cuserCompilerFactory extends compileDefaultFactory
{
    /**
     * Get the parser for CREATE USER command.
     *
     * @return parser of the command.
     */
    public parseInterface getParser()
    {
        return new cuserParser();
    }
}
