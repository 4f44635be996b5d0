/*
 * Pairs the truncate command's definition with its parser, and each method call returns a new
 * instance.
 */
package com.taldevex.truncate;

import com.taldevex.compile.CommandFactory;
import com.taldevex.def.CommandDefinition;
import com.taldevex.parse.parseInterface;

public class TruncateCommandFactory
	extends CommandFactory
{
	public CommandDefinition createDefinition()
	{
		return new TruncateCommandDefinition();
	}

	public parseInterface getParser()
	{
		return new TruncateParser();
	}

}
