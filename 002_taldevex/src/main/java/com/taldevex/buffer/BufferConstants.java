package com.taldevex.buffer;

/**
 * This interface defines constants used in the buffer classes of 
 * this package.
 *
 */

public interface BufferConstants
{
    int VALUE_ONE = 1;
    int VALUE_TWO = 2;
    /**
     * A short-typed two; varLength and writeVarShort return it as the two-byte prefix size.
     */
    short SHORT_TWO = 2;

}
