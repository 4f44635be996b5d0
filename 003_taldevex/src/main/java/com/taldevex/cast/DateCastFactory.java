/*
 * Hands out a new DateCast instance on every getCast call.
 */
package com.taldevex.cast;

public class DateCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new DateCast();
    }
}
