/*
 * Hands out a new CastToBlobOp instance on every getCast call.
 */
package com.taldevex.cast;

public class LobCastFactory implements CastFactory
{
    @Override
    public CastExpression getCast()
    {
        return new CastToBlobOp();
    }    
}
