package com.taldevex.cast;

/**
 * A factory used to make CastFloatToNumeric casts
 *
 */

public class CastFloatToNumericFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastFloatToNumeric();
    }
}
