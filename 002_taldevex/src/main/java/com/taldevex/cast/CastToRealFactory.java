package com.taldevex.cast;

/**
 * This is a factory class that can be used to create new casts.
 *
 */

public class CastToRealFactory implements CastFactory
{

    /**
     * createCast creates new casts
     *
     * @return the newly created cast
     */
    public Cast createCast()
    {
	// Each call returns a new cast instance.
	return new CastToReal();
    }

}
