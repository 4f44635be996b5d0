package com.taldevex.cast;

/**
 * CastFactories are used to create casts during compile time
 *
 */

public class CastToIntegerFactory implements CastFactory
{

    /**
     * createCast is a factory used to create a cast
     *
     * @return the newly created cast
     */
    public Cast createCast()
    {
	// Each call returns a new cast instance.
	return new CastToInteger();
    }

}
