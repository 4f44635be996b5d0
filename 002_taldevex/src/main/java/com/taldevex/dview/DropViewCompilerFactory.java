package com.taldevex.dview;

import com.taldevex.compile.BaseCompilerFactory;
import com.taldevex.def.Compilable;
import com.taldevex.parse.parseInterface;

/**
 * The compiler for the drop view command.
 */
public class DropViewCompilerFactory extends BaseCompilerFactory {

    /**
     * Provides the parser that converts the source into objects.
     * @return the command parser
     */
    public parseInterface getParser() {
        return new DropViewParser();
    }

    /**
     * Gets the checker responsible for compile check.
     * @return a compile-check implementation
     */
    public Compilable getAnalyzer() {
        // Pairs the parser with DropViewPrivilegeCheck, which checks the current user's access to
        // the named view.
        return new DropViewPrivilegeCheck();
    }

}
