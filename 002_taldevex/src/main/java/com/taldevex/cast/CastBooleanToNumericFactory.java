package com.taldevex.cast;

/**
 * A factory used to make CastBooleanToNumeric casts
 *
 */
public class CastBooleanToNumericFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastBooleanToNumeric();
    }
}
