/*
 * Hands out a new TextCast instance on every getCast call.
 */
package com.taldevex.cast;

public class TextCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new TextCast();
    }
}
