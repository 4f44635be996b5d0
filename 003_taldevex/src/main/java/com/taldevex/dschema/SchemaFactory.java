package com.taldevex.dschema;

import com.taldevex.parse.parseInterface;

/**
 * Compiler entry for DROP SCHEMA: supplies its parser and its preparer.
 */
public class SchemaFactory
    extends    com.taldevex.compile.DefaultCompiler
{
    public parseInterface getParser()
    {
        return new SchemaDDLParser();
    }

    /**
     * The returned preparer refuses the drop during binding when the user lacks the rights.
     */
    public com.taldevex.def.Preparable getExecutor()
    {
        return new SchemaAccessCheck();
    }
}
