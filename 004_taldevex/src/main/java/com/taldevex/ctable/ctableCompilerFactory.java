/*
 * Supplies the create-table compilation pair: each call returns a new ctableDefiner or a new
 * ctableParser.
 */
package com.taldevex.ctable;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

/**
 * Create tables compilation objects
 */
public class ctableCompilerFactory extends compileDefaultFactory
{
    public defInterface getDefiner()
    {
        return new ctableDefiner();
    }

    public parseInterface getParser()
    {
        return new ctableParser();
    }
}
