/*
 * Hands out a new AssignmentCast instance on every getCast call.
 */
package com.taldevex.cast;

public class DefaultCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new AssignmentCast();
    }
}
