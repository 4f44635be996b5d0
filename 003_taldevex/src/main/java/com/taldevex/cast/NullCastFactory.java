/*
 * Hands out a new CastToNcharOp instance on every getCast call.
 */
package com.taldevex.cast;

public class NullCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new CastToNcharOp();
    }
}
