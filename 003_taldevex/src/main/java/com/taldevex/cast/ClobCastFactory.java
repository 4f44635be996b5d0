/*
 * Hands out a new CastToClobOp instance on every getCast call.
 */
package com.taldevex.cast;

public class ClobCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new CastToClobOp();
    }
}
