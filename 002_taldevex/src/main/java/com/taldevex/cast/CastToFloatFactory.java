package com.taldevex.cast;

/**
 * This is a factory class for creating new casts.
 *
 */

public class CastToFloatFactory implements CastFactory
{

    /**
     * createCast is used to create a new cast
     *
     * @return the newly created cast
     */
    public Cast createCast()
    {
	// Each call returns a new cast instance.
	return new CastToFloat();
    }

}
