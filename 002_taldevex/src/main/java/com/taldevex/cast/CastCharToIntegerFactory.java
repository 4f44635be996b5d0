package com.taldevex.cast;

/**
 * A factory used to make CastCharToInteger casts
 *
 */
public class CastCharToIntegerFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastCharToInteger();
    }
}
