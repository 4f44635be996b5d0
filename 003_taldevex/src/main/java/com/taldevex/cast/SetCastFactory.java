/*
 * Hands out a new CastToCharOp instance on every getCast call.
 */
package com.taldevex.cast;

public class SetCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new CastToCharOp();
    }
}
