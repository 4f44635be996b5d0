package com.taldevex.cast;

/**
 * A factory used to make generic casts
 *
 */
public class CastGenericFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastGeneric();
    }
}
