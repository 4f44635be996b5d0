/*
 * Gives the compiler a new droutineParser and droutineDefiner on each request: the parser builds
 * the routine-drop command and the definer checks it.
 */
package com.taldevex.droutine;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

public class droutineCompilerFactory extends compileDefaultFactory
{
    public defInterface getDefiner()
    {
        return new droutineDefiner();
    }
    
    public parseInterface getParser()
    {
        return new droutineParser();
    }
}
