/*
 * Keeps a TableReference3 both as the base class's generic definition and in its own typed field,
 * so callers can read it without a cast.
 */
package com.taldevex.ref;

import com.taldevex.def.TableReference3;

/**
 * A reference that holds a record definition.
 *
 */
public class RecordDefinitionRef extends DefinitionRefBase {
	private TableReference3 recordDefinition;

	public RecordDefinitionRef(TableReference3 definition) {
		super(definition);
		this.recordDefinition = definition;
	}

	public TableReference3 getRecordDefinition() {
		return recordDefinition;
	}
}
