/*
 * Hands out a new DoubleCast instance on every getCast call.
 */
package com.taldevex.cast;

public class DoubleCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new DoubleCast();
    }
}
