package com.taldevex.cast;

/**
 * A factory used to make CastToBlob casts
 *
 */

public class CastToBlobFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastToBlob();
    }
}
