/*
 * Hands out a new CastToStringOp instance on every getCast call.
 */
package com.taldevex.cast;

public class NationalCharCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new CastToStringOp();
    }
}
