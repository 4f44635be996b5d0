package com.taldevex.cview;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

/**
 * Factory to get pieces required to compile a SQL CREATE VIEW command.
 */
public class cviewCompilerFactory extends compileDefaultFactory
{
    /**
     * Get the definition rule for the CREATE VIEW command.
     *
     * @return command definer.
     */
    public defInterface getDefiner()
    {
        // A new definer is created for each call, so separate compilations share no definer state.
        return new cviewDefiner();
    }

    /**
     * Get the parser for  CREATE VIEW command.
     *
     * @return parser of the command.
     */
    public parseInterface getParser()
    {
        // Likewise, each call returns a fresh parser.
        return new cviewParser();
    }
}
