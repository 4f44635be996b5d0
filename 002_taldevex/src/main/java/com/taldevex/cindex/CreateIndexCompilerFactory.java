/*
 * Serves as the compiler factory whose parser, CreateIndexParser, builds an IndexCommand and whose
 * analyzer, CreateIndexChecker, validates it.
 */
package com.taldevex.cindex;

import com.taldevex.compile.BaseCompilerFactory;
import com.taldevex.def.Compilable;
import com.taldevex.parse.parseInterface;

public class CreateIndexCompilerFactory extends BaseCompilerFactory {

    public CreateIndexCompilerFactory() {
    }

    public Compilable getAnalyzer() {
        return new CreateIndexChecker();
    }

    public parseInterface getParser() {
        return new CreateIndexParser();
    }
}
