/*
 * Supplies the two objects that compile a drop role statement: DropRoleParser to read it and
 * DropRoleDefinition to analyze it.
 */
package com.taldevex.drole;

import com.taldevex.compile.BaseCompilerFactory;
import com.taldevex.def.Compilable;
import com.taldevex.parse.parseInterface;

public class DropRoleCompilerFactory extends BaseCompilerFactory
{

    public Compilable getAnalyzer()
    {
        return new DropRoleDefinition();
    }

    public parseInterface getParser()
    {
        return new DropRoleParser();
    }

}
