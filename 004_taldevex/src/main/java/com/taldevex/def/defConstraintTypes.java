/*
 * Holds integer codes 1 to 5, one per constraint kind: unique, primary key, foreign key, not-null
 * and check.
 */
package com.taldevex.def;

/**
 * def Constraint Types
 * 
 */

public class defConstraintTypes {

	/**
	 * The five values differ, so comparing one code with == picks out a single constraint kind.
	 */
	public static final int DEF_UNIQUE_CONSTRAINT = 1;

	public static final int DEF_PRIMARY_KEY_CONSTRAINT = 2;

	public static final int DEF_FOREIGN_KEY_CONSTRAINT = 3;

	public static final int DEF_NOT_NULL_CONSTRAINT = 4;

	public static final int DEF_CHECK_CONSTRAINT = 5;
}
