/*
 * Integer failure-handling modes shared by implementing classes; assertObj switches on them when
 * an assertion is false.
 */
package com.taldevex.assert_;

public interface assertConstants
{
	public static final int assertIgnoreFailure = 0;
	public static final int assertPrintErrorOnFailure = 1;
	public static final int assertThrowErrorOnFailure = 2;
}
