package com.taldevex.def;

/**
 * Subclass of ConstraintDefinition for expression kind one
 *
 * @see com.taldevex.def.ConstraintDefinition
 */
public class ExprKindOne extends ConstraintDefinition {

	/**
	 * Return the constraint kind defined for this sub class
	 */
	public final int getConstraintKind() {
		// Fixed kind code for this subclass; it cannot be overridden.
		return 1;
	}

}
