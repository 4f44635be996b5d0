/*
 * Hands out a new VarCharCast instance on every getCast call.
 */
package com.taldevex.cast;

public class VarCharCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new VarCharCast();
    }
}
