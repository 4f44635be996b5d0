/*
 * Hands out a new IntegerCast instance on every getCast call.
 */
package com.taldevex.cast;

public class IntegerCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new IntegerCast();
    }
}
