/*
 * Integer codes 1 to 5 name the cast categories boolean, decimal, integer, smallint and string,
 * and each code is distinct.
 */
package com.taldevex.cast;

/**
 * Enumerations of types of casts.
 */

public interface castConstants {
	public static final int CAST_TYPE_BOOLEAN		= 1;
	public static final int CAST_TYPE_DECIMAL		= 2;
	public static final int CAST_TYPE_INTEGER		= 3;
	public static final int CAST_TYPE_SMALLINT	= 4;
	public static final int CAST_TYPE_STRING		= 5;
}
