package com.taldevex.btree;

/**
 * The values are the mod type byte at the start of a control page log record; they must stay
 * distinct and must not change once records are written.
 */
public interface btreeLogConstants  {

	/*
	* Control Page fields 
	*/
	/** Increment of an SF entry (2 ints) */
	public static final byte BTREE_SF_INC		= 1;

	/** Setting count for an individual SF (1 int) */
	public static final byte BTREE_SF_COUNT	= 2;

	/** 
	* Setting all SF : 
	*  (1 int = size of vector + int for each + Type[] + int for each + locale)
	*/
	public static final byte BTREE_SF_SET		= 3;

	/** page count change (2 ints)*/
	public static final byte BTREE_PAGECOUNT	= 4;

	/** index level	(1 int) */ 
	public static final byte BTREE_INDEXLEVEL	= 5;

}
