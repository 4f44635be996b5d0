/*
 * Hands out a new CastToTimestampOp instance on every getCast call.
 */
package com.taldevex.cast;

public class StructCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new CastToTimestampOp();
    }
}
