/*
 * Supplies the three DELETE compile stages: a DefaultValueVisitor checker, a DeleteParser and a
 * DeleteCommand analyzer, each freshly created per call.
 */
package com.taldevex.delete;

import com.taldevex.compile.AbstractPlanningCompiler;
import com.taldevex.def.Compilable;
import com.taldevex.parse.parseInterface;
import com.taldevex.tcheck.CommandVisitor;
import com.taldevex.tcheck.DefaultValueVisitor;

public class DeleteCompilerFactory extends AbstractPlanningCompiler
{

    public CommandVisitor getChecker()
    {
        return new DefaultValueVisitor();
    }

    public parseInterface getParser()
    {
        return new DeleteParser();
    }

    public Compilable getAnalyzer()
    {
        return new DeleteCommand();
    }

}
