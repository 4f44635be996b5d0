/*
 * Supplies ShutdownParser as the shutdown statement's parser and otherwise keeps the inherited
 * DefaultCompiler behaviour.
 */
package com.taldevex.shutdown;

import com.taldevex.compile.Compiler;
import com.taldevex.compile.DefaultCompiler;
import com.taldevex.parse.parseInterface;

public class ShutdownDefinition extends DefaultCompiler implements Compiler {
    public parseInterface getParser() {
        return new ShutdownParser();
    }
}
