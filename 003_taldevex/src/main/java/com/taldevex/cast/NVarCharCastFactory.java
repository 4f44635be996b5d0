/*
 * Hands out a new NVarCharCast instance on every getCast call.
 */
package com.taldevex.cast;

public class NVarCharCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new NVarCharCast();
    }
}
