/*
 * Connects DatabaseDdlParser to the DefaultCompiler flow and returns a new parser on each
 * getParser call.
 */
package com.taldevex.ddbase;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.parse.parseInterface;

public class DatabaseCommandCompiler extends DefaultCompiler {

    public DatabaseCommandCompiler() {
    }

    public parseInterface getParser() {
        return new DatabaseDdlParser();
    }

}
