package com.taldevex.cast;

/**
 * A factory used to make CastTimestampToNumeric casts
 *
 */
public class CastTimestampToNumericFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastTimestampToNumeric();
    }
}
