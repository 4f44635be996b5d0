/*
 * Supplies the drop-index parser and its analyzer, each newly created per call.
 */
package com.taldevex.dindex;

import com.taldevex.compile.BaseCompilerFactory;
import com.taldevex.def.Compilable;
import com.taldevex.parse.parseInterface;

public class DropIndexCompilerFactory extends BaseCompilerFactory
{

    public Compilable getAnalyzer()
    {
        return new DropIndexDefinition();
    }

    public parseInterface getParser()
    {
        return new DropIndexParser();
    }

}
