/*
 * Hands out a new create-view parser and executor on each call; the parser builds the command and
 * the executor compiles it.
 */
package com.taldevex.cview;

import com.taldevex.compile.CommandFactory;
import com.taldevex.def.CommandExecutor;
import com.taldevex.parse.parseInterface;

public class CreateViewFactory extends
	CommandFactory {
	public CommandExecutor createDefinition() {
		return new CreateViewExecutor();
	}

	public parseInterface getParser() {
		return new CreateViewParser();
	}
}
