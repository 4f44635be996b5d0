/*
 * Hands out a new CastToVarcharOp instance on every getCast call.
 */
package com.taldevex.cast;

public class ObjectCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new CastToVarcharOp();
    }
}
