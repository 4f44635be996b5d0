package com.taldevex.cast;

/**
 * A factory used to make CastRealToNumeric casts
 *
 */

public class CastRealToNumericFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastRealToNumeric();
    }
}
