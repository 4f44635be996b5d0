/*
 * Hands the compiler a parser for the savepoint-release statement; all other factory behavior is
 * inherited from compileDefaultFactory.
 */
package com.taldevex.rsavept;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.compile.compileIFactory;
import com.taldevex.parse.parseInterface;

public class rsaveptCompilerFactory extends compileDefaultFactory
implements compileIFactory {

    /**
     * rlssavept Parser.
     */
    public parseInterface getParser() {
        // Returns a new parser on each call.
        return new rsaveptParser();
    }
}
