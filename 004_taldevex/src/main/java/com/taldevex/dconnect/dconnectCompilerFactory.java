/*
 * Extends the default compile factory and overrides only the parser, which builds a
 * dconnectCommand holding the parsed user name.
 */
package com.taldevex.dconnect;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.parse.parseInterface;

public class dconnectCompilerFactory extends compileDefaultFactory
{

    /**
    * Creates the parser.
    * @return  dconnectParser
    */
    public parseInterface getParser()
    {
        // Each call returns a new parser, so no parser instance is shared between compilations.
        return new dconnectParser();
    }

}
