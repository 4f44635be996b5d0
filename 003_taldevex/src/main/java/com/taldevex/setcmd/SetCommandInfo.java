/*
 * Supplies the pieces for compiling SET statements, returning a new SetExecutor or SetParser on
 * each call; the type checker is whatever DefaultCompiler provides.
 */
package com.taldevex.setcmd;

import com.taldevex.compile.Compiler;
import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

/**
 * Supplies the executor and parser for the SET commands.
 */

public class SetCommandInfo extends        DefaultCompiler
                            implements Compiler {
    
    public SetCommandInfo() {
    }

    public Preparable getExecutor() {
        return new SetExecutor();
    }

    public parseInterface getParser() {
        return new SetParser();
    }

}
