package com.taldevex.cast;

/**
 * A factory used to make CastTimeToChar casts
 *
 */

public class CastTimeToCharFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastTimeToChar();
    }
}
