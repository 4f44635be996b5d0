package com.taldevex.values;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

/**
 * The factory class for the VALUES clause
 */
public class valuesCompilerFactory extends compileDefaultFactory {

    /**
     * Returns the compiler class to compile a VALUES clause.
     */
    public defInterface getDefiner() {
        // Each call returns a new definer, so no definer state is shared between compilations.
        return new valuesDefiner();
    }

    /**
     * Returns the compiler parser class to parse a VALUES clause.
     */
    public parseInterface getParser() {
        // Each call also returns a new parser.
        return new valuesParser();
    }

}
