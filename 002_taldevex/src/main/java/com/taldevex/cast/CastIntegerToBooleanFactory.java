package com.taldevex.cast;

/**
 * A factory used to make CastIntegerToBoolean casts
 *
 */
public class CastIntegerToBooleanFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastIntegerToBoolean();
    }
}
