/*
 * Hands out a new CastBaseOp instance on every getCast call.
 */
package com.taldevex.cast;

public class StringCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new CastBaseOp();
    }
}
