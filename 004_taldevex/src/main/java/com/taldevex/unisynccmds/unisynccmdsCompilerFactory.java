package com.taldevex.unisynccmds;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

/**
 * Compiler factory for the UNISYNC commands: their parser and definer; the item descriptor and
 * the rest come from the default factory.
 */
public class unisynccmdsCompilerFactory extends compileDefaultFactory {
    public defInterface getDefiner() {
        return new unisynccmdsDefiner();
    }

    public parseInterface getParser() {
        return new unisynccmdsParser();
    }
}
