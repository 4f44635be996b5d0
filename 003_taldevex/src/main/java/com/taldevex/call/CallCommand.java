package com.taldevex.call;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

/**
 * Supplies the parser and the executor for this command.
 */
public class CallCommand extends DefaultCompiler
{
    /**
     * Instatiates the class responsible for execution.
     * @return The instance of the class responsible for execution.
     */
    @Override
    public Preparable getExecutor()
    {
        // Each call returns a new CallDefinition, so no preparation state is shared between
        // statements.
        return new CallDefinition();
    }

    /**
     * This method constructs the parser for this command.
     * @return The instance of the parser responsible for this parsing.
     */
    @Override
    public parseInterface getParser()
    {
        // Each call returns a new CallParser for this command.
        return new CallParser();
    }
}
