package com.taldevex.cast;

/**
 * A factory used to make CastCharToFloat casts
 *
 */

public class CastCharToFloatFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastCharToFloat();
    }
}
