package com.taldevex.cast;

/**
 * A factory used to make CastCharToNumeric casts
 *
 */
public class CastCharToNumericFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastCharToNumeric();
    }
}
