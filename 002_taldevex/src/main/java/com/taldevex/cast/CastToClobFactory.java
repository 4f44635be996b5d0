package com.taldevex.cast;

/**
 * A factory used to make CastToClob casts
 *
 */

public class CastToClobFactory implements CastFactory
{
    public Cast createCast()
    {
	// Each call returns a new cast.
	return new CastToClob();
    }
}
