/*
 * Hands out a new NCharCast instance on every getCast call.
 */
package com.taldevex.cast;

public class NCharCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new NCharCast();
    }
}
