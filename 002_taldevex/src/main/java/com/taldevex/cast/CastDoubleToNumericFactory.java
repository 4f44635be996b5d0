package com.taldevex.cast;

/**
 * A factory used to make CastDoubleToNumeric casts
 *
 */

public class CastDoubleToNumericFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastDoubleToNumeric();
    }
}
