package com.taldevex.croutine;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

/**
 * Compiler factory for the create routine command (function, procedure, method), supplying its
 * own parser and definer.
 */
public class croutineCompilerFactory extends compileDefaultFactory
{
    public defInterface getDefiner()
    {
        return new croutineDefiner();
    }

    public parseInterface getParser()
    {
        return new croutineParser();
    }
}
