/*
 * Hands out a new TimeRoundOp instance on every getCast call.
 */
package com.taldevex.cast;

public class BooleanCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new TimeRoundOp();
    }
}
