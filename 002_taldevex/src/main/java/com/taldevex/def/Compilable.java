package com.taldevex.def;

import com.taldevex.compile.CompileState;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Single-method contract through which an object receives its compile state.
 */
public interface Compilable {
    /**
     * Compile the object. Depending on the implementing class, this
     * could have varying results, if any.
     */
    public void compile(CompileState compileState) throws dbexcpException;
}
