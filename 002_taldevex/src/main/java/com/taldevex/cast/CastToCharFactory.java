package com.taldevex.cast;

/**
 * A factory used to make CastToChar casts
 *
 */
public class CastToCharFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastToChar();
    }
}
