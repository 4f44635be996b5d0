/*
 * Hands out a new CastToBooleanOp instance on every getCast call.
 */
package com.taldevex.cast;

public class BinaryCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new CastToBooleanOp();
    }
}
