/*
 * Hands out a new IdentityCast instance on every getCast call.
 */
package com.taldevex.cast;

public class IdentityCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new IdentityCast();
    }
}
