/*
 * Hands out a new StreamToBinaryOp instance on every getCast call.
 */
package com.taldevex.cast;

public class IntervalCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new StreamToBinaryOp();
    }    
}
