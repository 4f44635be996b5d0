package com.taldevex.cast;

/**
 * CastFactories are used to create casts during compile time
 *
 */

public class CastToDoubleFactory implements CastFactory
{

    /**
     * createCast is a factory used to create casts
     *
     * @return the newly created cast
     */
    public Cast createCast()
    {
	// Each call returns a new cast instance.
	return new CastToDouble();
    }

}
