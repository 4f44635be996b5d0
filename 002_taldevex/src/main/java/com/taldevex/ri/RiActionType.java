package com.taldevex.ri;

public class RiActionType {
	
	/**
	 * These values must stay equal to the action numbers RiPlanBuilder tests for.
	 */
	public static int SET_NULL_OR_SIMILAR = 3;
	public static int SET_DEFAULT_OR_SIMILAR = 4;
	public static int CASCADE = 5;
	public static int RESTRICT = 6;

	public static int CASCADE_UPDATE = 7;


	// type of actions that look up rows of the referenced parent table
	public static int PARENT_LOOKUP = 2;
	// type of actions on the rows of the referencing child table
	public static int CHILD_ACTION = 1;
}
