/*
 * Gives the compiler the two SELECT stages: selectParser builds the query tree, and selectDefiner
 * runs the define phase on it.
 */
package com.taldevex.select;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

public class selectCompilerFactory extends compileDefaultFactory {
    public defInterface getDefiner() {
        // A new definer on each call.
        return new selectDefiner();
    }

    /**
     * Parser.
     */
    public parseInterface getParser() {
        return new selectParser();
    }
}
