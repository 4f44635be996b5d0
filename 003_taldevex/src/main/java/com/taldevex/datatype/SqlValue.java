/*
 * Shared constants inherited through DataValue2 by every DataValue: length and precision limits,
 * scale, flag, mode and kind ordinals, date-time fraction limits, boolean text forms and numeric
 * range bounds.
 */
package com.taldevex.datatype;

public interface SqlValue
{
	public static final int DEFAULT_NUMERIC_PRECISION = 23;
	public static final int MAX_CHAR_LENGTH = 64;
	public static final int NO_SCALE = 0;
    public static final int SCALE_ONE = 1;
	public static final int SCALE_TWO = 2;
	public static final int SCALE_THREE = 3;
	public static final int SCALE_FOUR = 4;
	public static final int SCALE_FIVE = 5;
	public static final int SCALE_SIX = 6;
	public static final int SCALE_SEVEN = 7;
	public static final int FLAG_ONE = 1;
	public static final int FLAG_TWO = 2;
	public static final int FLAG_THREE = 3;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	public static final int MODE_FOUR = 4;
	public static final int MODE_FIVE = 5;
	public static final int MODE_SIX = 6;
	public static final int MODE_SEVEN = 7;
	public static final int KIND_ONE = 1;
	public static final int KIND_SEVEN = 7;
	public static final int KIND_SIX = 6;
	public static final int KIND_TEN = 10;
	/**
	 * KIND_SEVEN_ALT has the same value as KIND_SEVEN, so the two cannot be told apart at run time
	 * or used as separate case labels in one switch.
	 */
	public static final int KIND_SEVEN_ALT = 7;

	public static final int MAX_TIMESTAMP_FRACTION = 18;
	public static final int MAX_TIME_FRACTION = 13;
	public static final int MAX_DATE_FIELD = 29;

	public static final int MAX_DECIMAL_PRECISION = 38;
	/**
	 * Same value as MAX_DECIMAL_PRECISION.
	 */
	public static final int MAX_DECIMAL_PRECISION_ALT = 38;
	public static final int MAX_BINARY_LENGTH = 64;
    /**
     * Word forms of booleans; the bit forms below spell the same values as "1" and "0".
     */
    public static final String TRUE_STRING = "TRUE";
    public static final String FALSE_STRING = "FALSE";
	public static final String TRUE_BIT_STRING = "1";
	public static final String FALSE_BIT_STRING = "0";
	/* -----------------------------------------
	 * 
	 * Integer/short min max definition
	 * 
	 * -----------------------------------------*/

	public static final short SHORT_MAX_VALUE = Short.MAX_VALUE;
	/**
	 * These mirror the Java wrapper bounds, for example short from -32768 to 32767.
	 */
	public static final short SHORT_MIN_VALUE = Short.MIN_VALUE;
	
	public static final int INT_MAX_VALUE = Integer.MAX_VALUE;
	public static final int INT_MIN_VALUE = Integer.MIN_VALUE;
	
	public static final long LONG_MAX_VALUE = Long.MAX_VALUE;
	public static final long LONG_MIN_VALUE = Long.MIN_VALUE;

	/* -----------------------------------------
	 * 
	 * Float definition
	 * 
	 * -----------------------------------------*/

	public static final double FLOAT_MOST_NEGATIVE = -3.40282346638528860e+38;
	/**
	 * Equals Float.MAX_VALUE held as a double; FLOAT_MOST_NEGATIVE is its negation, unlike
	 * Float.MIN_VALUE, which is the smallest positive float.
	 */
	public static final double FLOAT_MAX_VALUE = 3.40282346638528860e+38;
}
