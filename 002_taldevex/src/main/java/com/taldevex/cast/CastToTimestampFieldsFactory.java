package com.taldevex.cast;

/**
 * A factory used to make CastToTimestampFields casts
 *
 */
public class CastToTimestampFieldsFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastToTimestampFields();
    }
}
