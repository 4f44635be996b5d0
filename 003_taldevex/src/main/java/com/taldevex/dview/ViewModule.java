/*
 * Compiler module that supplies ViewParser for parsing and DropViewAction as the executor, and
 * builds a new one on each call.
 */
package com.taldevex.dview;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

/**
 * Defines a module for View commands.
 */
public class ViewModule extends DefaultCompiler
{
    public ViewModule()
    {
    }

    public Preparable getExecutor()
    {
        return new DropViewAction();
    }

    public parseInterface getParser()
    {
        return new ViewParser();
    }
}
