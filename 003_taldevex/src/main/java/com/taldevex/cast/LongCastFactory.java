/*
 * Hands out a new ExtractTimeOp instance on every getCast call.
 */
package com.taldevex.cast;

public class LongCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new ExtractTimeOp();
    }
}
