/*
 * Compiler module whose getParser returns a new TriggerParser on each call.
 */
package com.taldevex.dtrigger;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.parse.parseInterface;

/**
 * Defines a module for Trigger commands.
 */
public class TriggerModule extends DefaultCompiler
{
    public TriggerModule()
    {
    }

    public parseInterface getParser()
    {
        return new TriggerParser();
    }
}
