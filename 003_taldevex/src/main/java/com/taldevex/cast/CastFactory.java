/*
 * Yields the CastExpression that CastRegistry.findCast returns for a registered pair.
 */
package com.taldevex.cast;

public interface CastFactory 
{
	public abstract CastExpression getCast();
}
