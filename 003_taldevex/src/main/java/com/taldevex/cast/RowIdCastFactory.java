/*
 * Hands out a new CastToCharLengthOp instance on every getCast call.
 */
package com.taldevex.cast;

public class RowIdCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new CastToCharLengthOp();
    }
}
