/*
 * Pairs the values statement's parser with its executor: each call returns a fresh ValuesParser or
 * ValuesCommand.
 */
package com.taldevex.values;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

public class QueryCommandDescriptor extends DefaultCompiler
{
    public Preparable getExecutor()
    {
        return new ValuesCommand();
    }

    public parseInterface getParser()
    {
        return new ValuesParser();
    }
}
