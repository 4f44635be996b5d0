/*
 * Hands the compiler a parser for the savepoint statement; all other factory behavior is inherited
 * from compileDefaultFactory.
 */
package com.taldevex.savept;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.compile.compileIFactory;
import com.taldevex.parse.parseInterface;

public class saveptCompilerFactory extends compileDefaultFactory
implements compileIFactory {

    /**
     * Savepoint Parser.
     */
    public parseInterface getParser() {
        // Returns a new parser on each call.
        return new saveptParser();
    }
}
