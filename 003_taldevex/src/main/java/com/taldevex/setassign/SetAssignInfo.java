/*
 * Supplies the compile pieces for the SET assignment command, returning a new SetAssignExecutor,
 * SetAssignParser or CommandTypeChecker on each call, so no instance is shared between
 * compilations.
 */
package com.taldevex.setassign;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;
import com.taldevex.tcheck.CommandTypeChecker;
import com.taldevex.tcheck.TypeChecker;

/**
 * Supplies the executor, parser and type checker for the SET assignment command.
 */

public class SetAssignInfo extends DefaultCompiler {

    public SetAssignInfo() {
    }

    public Preparable getExecutor() {
        return new SetAssignExecutor();
    }

    public parseInterface getParser() {
        return new SetAssignParser();
    }

    public TypeChecker getChecker() {
        return new CommandTypeChecker();
    }
}
