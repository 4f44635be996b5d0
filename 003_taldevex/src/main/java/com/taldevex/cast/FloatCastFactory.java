/*
 * Hands out a new ExtractDateOp instance on every getCast call.
 */
package com.taldevex.cast;

public class FloatCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new ExtractDateOp();
    }
}
