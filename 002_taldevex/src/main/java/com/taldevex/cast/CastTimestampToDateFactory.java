package com.taldevex.cast;

/**
 * CastFactory to create casts.
 *
 */
public class CastTimestampToDateFactory implements CastFactory
{
    /**
     * createCast is the factory used to create a new cast
     *
     * @return the newly created cast
     */
    public Cast createCast()
    {
	// Each call returns a new cast instance.
	return new CastTimestampToDate();
    }
}
