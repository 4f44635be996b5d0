package com.taldevex.duser;

import com.taldevex.compile.BaseCompilerFactory;
import com.taldevex.def.Compilable;
import com.taldevex.parse.parseInterface;

/**
 * Controls the compilation sequence for the Drop User command.
 */
public class DropUserCompilerFactory extends BaseCompilerFactory {

    /**
     * Provides the parser that converts the source into objects.
     * @return the command parser
     */
    public parseInterface getParser() {
        return new DropUserParser();
    }

    /**
     * Gets the checker responsible for compile check.
     * @return a compile-check implementation
     */
    public Compilable getAnalyzer() {
        // Pairs the parser with DropUserPrivilegeCheck, which fails with 15088 unless the current
        // session may drop users.
        return new DropUserPrivilegeCheck();
    }

}
