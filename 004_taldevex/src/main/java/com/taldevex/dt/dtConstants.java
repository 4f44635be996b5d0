/*
 * Holds the shared codes and sizes for the database types: the dt classes implement this interface
 * to read them unqualified, so dtBoolean and dtBinary pick their base type, storage and display
 * lengths and boolean literals here.
 */
package com.taldevex.dt;

public interface dtConstants
{

	/* define and configure various datatype classes
	 */
	public static final int DEFAULT_PRECISION = 23;

	public static final int MAX_PRECISION = 99;

	public static final int ROUND_UP = 0;
	public static final int ROUND_DOWN = 1;
	public static final int ROUND_CEILING = 2;
	public static final int ROUND_FLOOR = 3;
	public static final int ROUND_HALF_UP = 4;
	public static final int ROUND_HALF_DOWN = 5;
	public static final int ROUND_HALF_EVEN = 6;
	public static final int ROUND_UNNECESSARY = 7;

	/**
	 * dtBoolean(int) gives a null buffer range for DT_BOOLEAN_NULL and a one-byte buffer
	 * otherwise.
	 */
	public static final int DT_BOOLEAN_TRUE = 1;
	public static final int DT_BOOLEAN_FALSE = 2;
	public static final int DT_BOOLEAN_NULL = 3;

	/**
	 * Each subclass's getBaseType returns one of these, such as DT_BASE_BINARY for dtBinary.
	 */
	public static final int DT_BASE_NUMERIC = 1;
	public static final int DT_BASE_STRING = 2;
	public static final int DT_BASE_BOOLEAN = 3;
	public static final int DT_BASE_DATETIME = 4;
	public static final int DT_BASE_BINARY = 5;
	public static final int DT_BASE_INPUT_STREAM = 6;
	public static final int DT_BASE_LOB = 7;

	/**
	 * dtBoolean stores its value in one byte, 1 for true and 2 for false.
	 */
	public static final int DT_BOOLEAN_STORAGE_LENGTH = 1;
	public static final int DT_BOOLEAN_DISPLAY_LENGTH = 7;
	public static final int DT_DATE_LENGTH = 6;
	public static final int DT_DATE_DISPLAY_LENGTH = 10;
	public static final int DT_TIME_LENGTH = 7;
	public static final int DT_TIME_DISPLAY_LENGTH = 18;
	public static final int DT_TIMESTAMP_LENGTH = 13;
	public static final int DT_TIMESTAMP_DISPLAY_LENGTH = 29;
	public static final int DT_INTEGER_DEFAULT_SIZE = 38;
	public static final int DT_NUMBER_DISPLAY_SIZE = 10;

	//boolean
	public static final String DT_TRUE = "TRUE";
	/**
	 * dtBoolean upper-cases input before comparing it with these literals, so "true" parses as
	 * TRUE.
	 */
	public static final String DT_FALSE = "FALSE";
	public static final String DT_TRUE_NUMERIC = "1";
	public static final String DT_FALSE_NUMERIC = "0";

	public final static double MAX_DT_SMALLINT = 32767D;
	public final static double MIN_DT_SMALLINT = -32768D;
	public final static double MAX_DT_INT = Integer.MAX_VALUE;
	public final static double MIN_DT_INT = Integer.MIN_VALUE;
	public final static double MAX_DT_BIGINT = Long.MAX_VALUE;
	public final static double MIN_DT_BIGINT = Long.MIN_VALUE;
	/**
	 * Float.MIN_VALUE is the smallest positive float, so the real range's lower bound negates
	 * Float.MAX_VALUE instead.
	 */
	public final static double MIN_DT_REAL = -Float.MAX_VALUE;
	public final static double MAX_DT_REAL = Float.MAX_VALUE;

}
