package com.taldevex.starttxn;

import com.taldevex.compile.CommandFactory;
import com.taldevex.compile.CommandFactoryBase;
import com.taldevex.def.Command;
import com.taldevex.parse.parseInterface;

/**
 * Supplies both halves of the start transaction command: the parser that reads the clauses and the
 * action run at compile time.
 */
public class StartTxnFactory extends CommandFactoryBase
						implements CommandFactory
{
	/**
	 * Creates a new <code>Command</code> object.
	 * @return A StartTxnAction.
	 */
	public Command createCommand() {
		return new StartTxnAction();
	}


	/**
	 * Gets a parser for the <code>StartTransaction</code> command.
	 */
	public parseInterface getParser() {
		return new StartTxnParser();
	}
}
