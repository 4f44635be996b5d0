package com.taldevex.def;

/**
 * Subclass of ConstraintDefinition for expression kind four
 *
 * @see com.taldevex.def.ConstraintDefinition
 */
public class ExprKindFour extends ConstraintDefinition {

	/**
	 * Return the constraint kind defined for this sub class
	 */
	public final int getConstraintKind() {
		// Fixed kind code for this subclass; it cannot be overridden.
		return 4;
	}

}
