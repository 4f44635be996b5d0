package com.taldevex.def;

import com.taldevex.parse.parseToken;

/** This Class is a wrapper for Name Pairs that are two parseTokens
 * representing two names.
 */
public class NamePair
{
    /**
     * Both tokens are null until they are set.
     */
    private parseToken first ;
    private parseToken second ;	
	
	
    public NamePair()	
    {	
        first = null;	
        second = null;	
    }	

    public NamePair(parseToken typeName, parseToken recursiveRef)
    {
        first  = typeName;
        second = recursiveRef;
    }

    public parseToken getFirst()
    {
        return first;
    }	
	
    public parseToken getSecond()
    {
        return second;
    }	
    
    public void setFirst(parseToken val)
    {
        first =  val;
    }

    public void setSecond(parseToken val)
    {
        second = val;
    }


}
