/*
 * Hands out a new ParseTimeOp instance on every getCast call.
 */
package com.taldevex.cast;

public class PeriodCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new ParseTimeOp();    }
}
