/*
 * Hands out a new CastToIntervalOp instance on every getCast call.
 */
package com.taldevex.cast;

public class ShortCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new CastToIntervalOp();
    }
}
