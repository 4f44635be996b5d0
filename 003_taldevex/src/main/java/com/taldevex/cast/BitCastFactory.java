/*
 * Hands out a new ParseTimestampOp instance on every getCast call.
 */
package com.taldevex.cast;

public class BitCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new ParseTimestampOp();
    }
}
