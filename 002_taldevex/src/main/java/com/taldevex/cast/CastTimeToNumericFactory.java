package com.taldevex.cast;

/**
 * A factory used to make CastTimeToNumeric casts
 *
 */

public class CastTimeToNumericFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastTimeToNumeric();
    }
}
