package com.taldevex.update;

import com.taldevex.compile.BaseCompilerFactory;
import com.taldevex.def.Compilable;
import com.taldevex.def.Planner;
import com.taldevex.parse.parseInterface;
import com.taldevex.tcheck.CommandVisitor;
import com.taldevex.tcheck.DefaultValueVisitor;

/**
 * The <B>UpdateCompilerFactory</B> instance builds an Analyzer, Parser,
 * Checker and Planner.
 *
 */

public class UpdateCompilerFactory extends BaseCompilerFactory {

    /**
     * Constructor for UpdateCompilerFactory.
     */
    public UpdateCompilerFactory() {
        super();
    }

    /**
     * This method gets the Checker implementation.
     * @return CommandVisitor
     */
    public CommandVisitor getChecker() {
        // Each getter builds a new object on every call, so no checker, planner, parser or
        // analyzer is shared between compilations.
        return new DefaultValueVisitor();
    }

    /**
     * This method gets the Planner implementation.
     * @return Planner
     */
    public Planner getPlanner() {
        return new UpdateIndexMaintainer();
    }


    /**
     * This method gets the Parser implementation.
     * @return parseInterface
     */
    public parseInterface getParser() {
        return new UpdateCommandParser();
    }


    /**
     * This method gets the Analyzer implementation.
     * @return Compilable
     */
    public Compilable getAnalyzer() {
        // The analyzer reads the command and query expression that the parser from getParser
        // stored on the compile state.
        return new UpdateCommandExecutor();
    }

}
