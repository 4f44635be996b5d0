package com.taldevex.cast;

/**
 * CastFactories are used to create casts during compile time
 *
 */

public class CastToTimeFactory implements CastFactory
{

    /**
     * createCast is a factory
     *
     * @return the newly created cast
     */
    public Cast createCast()
    {
	// Each call returns a new cast instance.
	return new CastToTime();
    }

}
