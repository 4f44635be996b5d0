package com.taldevex.cast;

/**
 * CastFactories are used to create casts during compile time
 *
 */

public class CastToVarcharFactory implements CastFactory
{

    /**
     * createCast is a factory to create a cast
     *
     * @return the newly created cast
     */
    public Cast createCast()
    {
	// Each call returns a new cast instance.
	return new CastToVarchar();
    }

}
