/*
 * Hands out a new CharCast instance on every getCast call.
 */
package com.taldevex.cast;

public class CharCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new CharCast();
    }
}
