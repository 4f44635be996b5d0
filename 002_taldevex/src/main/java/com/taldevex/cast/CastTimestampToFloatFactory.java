package com.taldevex.cast;

/**
 * A factory used to make CastTimestampToFloat casts
 *
 */
public class CastTimestampToFloatFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastTimestampToFloat();
    }
}
