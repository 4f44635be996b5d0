package com.taldevex.cast;

/**
 * A factory used to make CastFloatToDouble casts
 *
 */

public class CastFloatToDoubleFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastFloatToDouble();
    }
}
