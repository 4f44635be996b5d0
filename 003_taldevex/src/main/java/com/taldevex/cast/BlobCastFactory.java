/*
 * Hands out a new BlobCast instance on every getCast call.
 */
package com.taldevex.cast;

public class BlobCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new BlobCast();
    }
}
