/*
 * Hands out a new RealCast instance on every getCast call.
 */
package com.taldevex.cast;

public class RealCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new RealCast();
    }
}
