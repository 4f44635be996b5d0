package com.taldevex.cast;

/**
 * A factory used to make CastToDecimal casts
 *
 */
public class CastToDecimalFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastToDecimal();
    }
}
