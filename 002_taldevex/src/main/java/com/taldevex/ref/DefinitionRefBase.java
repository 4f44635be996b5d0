package com.taldevex.ref;

import com.taldevex.def.ConstraintDefinition;

/**
 * Base class for references that hold a definition object.
 *
 */
public class DefinitionRefBase {
	// definition held by this reference
	private ConstraintDefinition definition;
	// table reference pertaining to this definition
	private TableRef tableRef;

	/**
	 * Leaves the definition null until setDefinition is called, as QueryRef does.
	 */
	public DefinitionRefBase() {
	}

	public DefinitionRefBase(ConstraintDefinition definition) {
		this.definition = definition;
	}

	public ConstraintDefinition getDefinition() {
		return definition;
	}

	public void setDefinition(ConstraintDefinition definition) {
		this.definition = definition;
	}

	public TableRef getTableRef() {
		return tableRef;
	}
}
