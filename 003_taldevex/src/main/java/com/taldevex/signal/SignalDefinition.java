/*
 * Connects the signal statement to SignalParser for parsing and to SignalExecutor, which checks
 * execute privilege on each expression during preparation.
 */
package com.taldevex.signal;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

public class SignalDefinition extends DefaultCompiler {
    public Preparable getExecutor() {
        return new SignalExecutor();
    }

    public parseInterface getParser() {
        return new SignalParser();
    }
}
