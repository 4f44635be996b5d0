package com.taldevex.connect;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.parse.parseInterface;

/**
 * Compiler factory for the CONNECT TO command.
 */
public class connectCompilerFactory extends compileDefaultFactory
{

    /**
    * Creates the parser.
    * @return  connectParser
    */
    public parseInterface getParser()
    {
        // A new parser is made on each call.
        return new connectParser();
    }

}
