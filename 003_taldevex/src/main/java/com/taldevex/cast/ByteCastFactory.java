/*
 * Hands out a new ParseTimeOnlyOp instance on every getCast call.
 */
package com.taldevex.cast;

public class ByteCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new ParseTimeOnlyOp();
    }
}
