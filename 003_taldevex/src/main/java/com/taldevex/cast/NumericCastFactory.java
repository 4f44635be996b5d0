/*
 * Hands out a new NumericCast instance on every getCast call.
 */
package com.taldevex.cast;

public class NumericCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new NumericCast();
    }
}
