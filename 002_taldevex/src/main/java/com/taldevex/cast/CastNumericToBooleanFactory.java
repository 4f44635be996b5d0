package com.taldevex.cast;

/**
 * A factory used to make CastNumericToBoolean casts
 *
 */
public class CastNumericToBooleanFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastNumericToBoolean();
    }
}
