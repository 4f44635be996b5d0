package com.taldevex.cast;

/**
 * A factory used to make CastBooleanToChar casts
 *
 */
public class CastBooleanToCharFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastBooleanToChar();
    }
}
