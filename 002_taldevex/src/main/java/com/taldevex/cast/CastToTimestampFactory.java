package com.taldevex.cast;

/**
 * A factory used to make CastToTimestamp casts
 *
 */
public class CastToTimestampFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastToTimestamp();
    }
}
