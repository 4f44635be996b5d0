/*
 * Hands out a new CastToNvarcharOp instance on every getCast call.
 */
package com.taldevex.cast;

public class XmlCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new CastToNvarcharOp();
    }
}
