package com.taldevex.asert;

/**
 * Failure-handling modes passed to the asertObj constructor.
 */
public interface asertConstants
{
	/** No assertion checking required */
	static final int assertIgnoreFailure = 0x0;

	static final int assertPrintErrorOnFailure = 0x1;

	/** Throw Error if an assertion fails */
	static final int assertThrowErrorOnFailure = 0x2;
}
