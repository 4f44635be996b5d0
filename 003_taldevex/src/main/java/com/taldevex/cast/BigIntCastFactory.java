/*
 * Hands out a new BigIntCast instance on every getCast call.
 */
package com.taldevex.cast;

public class BigIntCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new BigIntCast();
    }
}
