/*
 * Supplies the DROP TABLE parser and definer to the compiler framework, creating a new instance on
 * each call.
 */
package com.taldevex.dtable;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

public class dtableCompilerFactory extends compileDefaultFactory {
    public defInterface getDefiner() {
        return new dtableDefiner();
    }
    public parseInterface getParser() {
        return new dtableParser();
    }
}
