/*
 * Hands out a new SmallIntCast instance on every getCast call.
 */
package com.taldevex.cast;

public class SmallIntCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new SmallIntCast();
    }
}
