/*
 * Wires DROP routine handling: DropRoutineParser builds the DropRoutineCommand, and
 * DropRoutineAction checks privileges and lists the routine to drop.
 */
package com.taldevex.droutine;

import com.taldevex.compile.CommandDescriptor;
import com.taldevex.def.CommandDefinition;
import com.taldevex.parse.parseInterface;

/**
 * This class is used to process drop routines.
 *
 */
public class RoutineDescriptor extends CommandDescriptor {
	public RoutineDescriptor() {
	}
	public CommandDefinition createDefinition() {
		return new DropRoutineAction();
	}
	public parseInterface getParser() {
		return new DropRoutineParser();
	}
}
