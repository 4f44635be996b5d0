/*
 * Pairs a fresh CreateTriggerParser with a fresh TriggerDefinitionChecker, creating a new instance
 * on each call.
 */
package com.taldevex.ctrigger;

import com.taldevex.compile.CommandFactory;
import com.taldevex.def.SemanticChecker;
import com.taldevex.parse.parseInterface;

public class TriggerFactory extends CommandFactory
{
    public SemanticChecker createChecker()
	{
        return new TriggerDefinitionChecker();
    }

    public parseInterface getParser()
	{
        return new CreateTriggerParser();
    }
}
