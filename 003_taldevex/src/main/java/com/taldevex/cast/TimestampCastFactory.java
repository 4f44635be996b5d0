/*
 * Hands out a new LobCopyOp instance on every getCast call.
 */
package com.taldevex.cast;

public class TimestampCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new LobCopyOp();
    }
}
