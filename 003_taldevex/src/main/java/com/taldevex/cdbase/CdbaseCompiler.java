package com.taldevex.cdbase;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.parse.parseInterface;

/**
 * CdbaseCompiler is the compiler for the create database statement.
 *
 */

public class CdbaseCompiler
    extends compileDefaultFactory
{
    /**
     * Returns parser for create database statement.
     * @return parser for create database statement
     */
    public parseInterface getParser()
    {
        // Each call returns a new parser, so no parse state carries over from one statement to the
        // next.
        return new CdbaseDdlParser();
    }
}
