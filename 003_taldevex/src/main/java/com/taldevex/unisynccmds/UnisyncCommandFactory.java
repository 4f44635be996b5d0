/*
 * Compiler hook that returns a new UnisyncParser and a new PublishCommand executor on each call.
 */
package com.taldevex.unisynccmds;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

/**
* Command factory for the PUBLISH statement.
*/
public class UnisyncCommandFactory extends DefaultCompiler
{
    public parseInterface getParser() {
        return new UnisyncParser(); 
    }

    public Preparable getExecutor() {
        return new PublishCommand();
    }

}
