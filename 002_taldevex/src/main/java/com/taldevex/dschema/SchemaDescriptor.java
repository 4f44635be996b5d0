/*
 * Wires DROP SCHEMA: DropSchemaParser produces the DropSchemaCommand, and DropSchemaAction checks
 * the current user's privilege to drop it.
 */
package com.taldevex.dschema;

import com.taldevex.compile.CommandDescriptor;
import com.taldevex.def.CommandDefinition;
import com.taldevex.parse.parseInterface;

/**
 * This class is used to process drop schema.
 *
 */
public class SchemaDescriptor extends CommandDescriptor {
	public SchemaDescriptor() {
	}
	public CommandDefinition createDefinition() {
		return new DropSchemaAction();
	}
	public parseInterface getParser() {
		return new DropSchemaParser();
	}
}
