package com.taldevex.cast;

/**
 * A factory used to make CastCharToSmallInt casts
 *
 */

public class CastCharToSmallIntFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastCharToSmallInt();
    }
}
