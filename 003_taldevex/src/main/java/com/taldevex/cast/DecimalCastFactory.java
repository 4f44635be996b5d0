/*
 * Hands out a new DecimalCast instance on every getCast call.
 */
package com.taldevex.cast;

public class DecimalCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new DecimalCast();
    }
}
