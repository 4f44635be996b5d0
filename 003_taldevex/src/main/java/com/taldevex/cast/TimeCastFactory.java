/*
 * Hands out a new TimeCast instance on every getCast call.
 */
package com.taldevex.cast;

public class TimeCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new TimeCast();
    }
}
