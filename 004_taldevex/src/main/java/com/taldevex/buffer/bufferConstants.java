package com.taldevex.buffer;

/**
 * <P>This class contains constants for the buffer implementation.
 */

public interface bufferConstants
{
    /**
     * This bit value means as far as possible from first
     */
    int BUFFER_LAST = 1;

    /**
     * This bit value means as far as possible from last
     */
    int BUFFER_FIRST = 2;

	/**
	 * The maximum size of a variable length variable
	 */
	short MAX_SIZEOF_VARIABLE_SHORT = 2;


}
