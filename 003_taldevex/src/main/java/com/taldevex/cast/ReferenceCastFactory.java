/*
 * Hands out a new CastToDatetimeOp instance on every getCast call.
 */
package com.taldevex.cast;

public class ReferenceCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new CastToDatetimeOp();
    }
}
