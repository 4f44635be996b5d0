package com.taldevex.ref;

import com.taldevex.command.FilterExpr;
import com.taldevex.def.CommandDefinition;
import com.taldevex.tcheck.ArgsProvider;

/**
 * A command definition together with the command that goes with it.
 *
 */
public class CommandRef extends DefinitionRefBase implements ArgsProvider {
	// definition this reference was created for
	private CommandDefinition definition;
	// command associated with this ref
	private FilterExpr command;

	/**
	 * Without a command, an empty FilterExpr is created, so this constructor never leaves the
	 * command null.
	 */
	public CommandRef(CommandDefinition definition) {
		super(definition);
		this.definition = definition;
		this.command = new FilterExpr();
	}

	public CommandRef(CommandDefinition definition, FilterExpr command) {
		super(definition);
		this.definition = definition;
		this.command = command;
	}

	public FilterExpr getCommand() {
		return command;
	}

	/**
	 * Returns a one-element array holding the command object itself, not a copy.
	 */
	public Object[] getArgs() {
		Object[] vals = new Object[1];
		vals[0] = command;
		return vals;
	}
}
