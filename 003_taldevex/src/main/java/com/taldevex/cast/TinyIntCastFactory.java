/*
 * Hands out a new TinyIntCast instance on every getCast call.
 */
package com.taldevex.cast;

public class TinyIntCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new TinyIntCast();
    }
}
