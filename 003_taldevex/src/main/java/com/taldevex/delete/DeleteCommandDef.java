package com.taldevex.delete;

import com.taldevex.compile.AbstractCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;
import com.taldevex.tcheck.Checker;
import com.taldevex.tcheck.DeleteChecker;

/**
 * Compiler definition for DELETE. Each factory call returns a new checker, parser or command, so
 * no instance is shared between compilations.
 */
public class DeleteCommandDef extends AbstractCompiler{

    /**
     * Create the object that will check the semantics of the
     * DELETE statement.
     * @return Checker DeleteChecker
     */
    public Checker createChecker() {
        return new DeleteChecker();
    }

    /**
     * Create the object that handles parsing of SQL text.
     * @return parseInterface DeleteParser
     */
    public parseInterface getParser() {
        return new DeleteParser();
    }

    /**
     * Create the object that will later be executed.
     * @return Preparable DeleteCommand
     */
    public Preparable createCommand() {
        return new DeleteCommand();
    }
    
}
