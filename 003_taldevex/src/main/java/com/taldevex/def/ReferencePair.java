/*
 * Holds two parse tokens, first and second, which start null unless given to the constructor and
 * are read and replaced only through the accessors. The class keeps no rule tying the two together
 * and does not check or copy them.
 */
package com.taldevex.def;

import com.taldevex.parse.parseToken;

/** This Class is a wrapper for Reference Pairs that hold
  * two parseTokens.
  */
public class ReferencePair
{
    private parseToken first ;
    private parseToken second ;	
	
	
    public ReferencePair()	
    {	
        first = null;	
        second = null;	
    }	

    public ReferencePair(parseToken typeName, parseToken recursiveRef)
    {
        first  = typeName;
        second = recursiveRef;
    }

    public void setFirst(parseToken token)
    {
        first = token;
    }
	
    public void setSecond(parseToken token)
    {
        second = token;
    }

    public parseToken getFirst()
    {
        return first; 
    }

    public parseToken getSecond()
    {
        return second; 
    }

}
