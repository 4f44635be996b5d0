/*
 * Supplies the grant statement's parser and executor: GrantParser builds a GrantCommand, and
 * GrantValidator checks and records privileges after binding.
 */
package com.taldevex.grant;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

public class GrantStatement extends DefaultCompiler
{
    public Preparable getExecutor()
    {
        // get new grant statement validator
        return new GrantValidator();
    }

    public parseInterface getParser()
    {
        return new GrantParser();
    }
}
