/*
 * Shared constants mixed into DataValue and its implementations: precision and width limits,
 * groups of small numeric codes, the boolean literal texts and the range bounds of the Java
 * numeric types. Every field of an interface is implicitly public, static and final, so the mixed
 * modifiers below make no difference.
 */
package com.taldevex.datatype;

/**
 *
 *  This interface defines constants for data types.
 */
public interface TypeConstants {

	static final int MAX_CHAR_PRECISION = 23;
	static final int MAX_BINARY_PRECISION = 64;
	
	static final int DEFAULT_SCALE_DIGITS = 9;
	static final int DEFAULT_DATE_WIDTH = 18;

	static final int TYPE_KIND_NONE = 0;
	static final int TYPE_KIND_FIRST = 1;
	static final int TYPE_KIND_SECOND = 2;
	static final int TYPE_KIND_THIRD = 3;
	static final int TYPE_KIND_FIFTH = 5;
	static final int TYPE_KIND_FOURTH = 4;
	static final int TYPE_KIND_SIXTH = 6;
	static final int TYPE_KIND_SEVENTH = 7;

	static final int FLAG_ONE = 1;
	static final int FLAG_TWO = 2;
	static final int FLAG_THREE = 3;
	
	static final int MODE_ONE = 1;
	static final int MODE_TWO = 2;
	static final int MODE_THREE = 3;
	static final int MODE_FOUR = 4;
	static final int MODE_FIVE = 5;
	static final int MODE_SIX = 6;
	static final int MODE_SEVEN = 7;
	
	static final int CODE_ONE = 1;
	static final int CODE_SEVEN = 7;
	static final int CODE_SIX = 6;
	static final int CODE_TEN = 10;

	static final int WIDTH_SEVEN = 7;
	static final int WIDTH_EIGHTEEN = 18;
	static final int WIDTH_THIRTEEN = 13;
	static final int WIDTH_TWENTY_NINE = 29;
	static final int WIDTH_THIRTY_EIGHT = 38;
	
	static final int MAX_LENGTH_64 = 64;

	/**
	 * BooleanValue compares the upper-cased input against these two texts, so they must stay upper
	 * case, and its toString returns them as they are.
	 */
	public static final String TRUE_TEXT = "TRUE";
	public static final String FALSE_TEXT = "FALSE";
	public static final String ONE_TEXT = "1";
	public static final String ZERO_TEXT = "0";
	
	/**
	 * These bounds mirror the Java primitives, so a value outside a bound cannot be held in the
	 * matching primitive type.
	 */
	public static final short MAX_SHORT = Short.MAX_VALUE;
	public static final short MIN_SHORT = Short.MIN_VALUE;

	public static final int MAX_INT = Integer.MAX_VALUE;
	public static final int MIN_INT = Integer.MIN_VALUE;

	public static final long MAX_LONG = Long.MAX_VALUE;
	public static final long MIN_LONG = Long.MIN_VALUE;

	/**
	 * Float.MIN_VALUE is the smallest positive float, not the most negative one, so the lower
	 * bound is the negation of Float.MAX_VALUE; both bounds are held as double.
	 */
	public static final double MIN_FLOAT = -(Float.MAX_VALUE);
	public static final double MAX_FLOAT = Float.MAX_VALUE;
}
