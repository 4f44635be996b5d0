/*
 * Hands the compiler a parser for ROLLBACK statements; all other factory behavior is inherited
 * from compileDefaultFactory.
 */
package com.taldevex.rollback;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.compile.compileIFactory;
import com.taldevex.parse.parseInterface;

public class rollbackCompilerFactory extends compileDefaultFactory
implements compileIFactory {
    /**
     * Rollback Parser.
     */
    public parseInterface getParser() {
        // Returns a new parser on each call.
        return new rollbackParser();
    }
}
