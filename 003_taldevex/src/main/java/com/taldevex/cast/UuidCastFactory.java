/*
 * Hands out a new ParseDateOp instance on every getCast call.
 */
package com.taldevex.cast;

public class UuidCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new ParseDateOp();
    }
}
