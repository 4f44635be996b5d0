package com.taldevex.def;

/**
 * This class represents a not null constraint
 * 
 */
public class defNotNullConstraint extends defConstraint {
	
	public defNotNullConstraint() {
		super();
	}

	public final int getConstraintType() {
		// 4 is the constraint type code for not null.
		return defConstraintTypes.DEF_NOT_NULL_CONSTRAINT;
	}
}
