/*
 * Pairs ListParser with ListCommand for compilation, returning a new instance of each on every
 * call.
 */
package com.taldevex.values;

import com.taldevex.compile.BaseCompilerFactory;
import com.taldevex.def.Compilable;
import com.taldevex.parse.parseInterface;

public class CommandFactory extends BaseCompilerFactory
{

    public CommandFactory()
    {
    }

    public Compilable createCommand()
    {
        return new ListCommand();
    }

    public parseInterface getParser()
    {
        return new ListParser();
    }
}
