package com.taldevex.dtrigger;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.parse.parseInterface;

/**
 * This implements the compiler methods necessary to
 * parse a DROP TRIGGER statement.
 *
 * @see compileDefaultFactory
 */

public class dtriggerCompilerFactory extends compileDefaultFactory
{
    /**
     * Return a default trigger parser.
     *
     * @return the trigger parser.
     */
    public parseInterface getParser()
    {
	// Each call returns a new parser, so parser state is never shared between statements.
	return new dtriggerParser();
    }
}
