package com.taldevex.dtrigger;

import com.taldevex.compile.BaseCompilerFactory;
import com.taldevex.parse.parseInterface;

public class DropTriggerCompilerFactory extends BaseCompilerFactory {

    /**
     * Provides the parser that converts the source into objects.
     * @return the command parser
     */
    public parseInterface getParser() {
        // Only the parser is supplied here; the other compile steps are inherited.
        return new DropTriggerParser();
    }
}
