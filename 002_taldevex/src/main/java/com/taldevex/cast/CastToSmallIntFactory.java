package com.taldevex.cast;

/**
 * A factory used to make CastToSmallInt casts
 *
 */
public class CastToSmallIntFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastToSmallInt();
    }
}
