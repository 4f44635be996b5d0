/*
 * Hands out a new HexStringCast instance on every getCast call.
 */
package com.taldevex.cast;

public class HexStringCastFactory implements CastFactory
{
    public CastExpression getCast()
    {
        return new HexStringCast();
    }
}
