package com.taldevex.cast;

/**
 * CastFactories are used to create casts during compile time
 *
 */

public class CastToBigIntFactory implements CastFactory
{

    /**
     * createCast creates a new cast
     *
     * @return the newly created cast
     */
    public Cast createCast()
    {
	// Each call returns a new cast instance.
	return new CastToBigInt();
    }

}
