package com.taldevex.parse;

/**
 *  Hashtable parse type
 *
 */

public class parseCommandType
{
    /**
     * First part of terminal symbol.
     */
    private int m_Term1 = 0;

    /**
     * Second part of terminal symbol.
     */
    private int m_Term2 = 0;

    /**
     * Creates a parseCommandType from the two parts of a terminal symbol.
     */
    public parseCommandType(int term1, int term2)
    {
        // The first part is scaled by 1000 in hashCode, so m_Term2 has to stay within 0..999 for
        // two different pairs to give different keys.
        m_Term1 = term1;
        m_Term2 = term2;
    }

    /**
     * Computes the hashCode of the parseCommandType instance.
     */
    public int hashCode()
    {
        /*
           A Terminal is the concatenation of two parts:
               first part is a constant for each statement
               second part the slftype of each terminal.
           EXAMPLE
               if m_Term1 is 59 and m_Term2 is 80 then
               59080
        */
        return (m_Term1 * 1000 + m_Term2);
    }

    /**
     * Compares the given object with this instance.
     */
    public boolean equals(Object terminalType)
    {
        // Two instances are equal exactly when their combined keys match, which keeps equals
        // consistent with hashCode for hashtable lookups. The argument must be a parseCommandType.
        // Any other type makes the cast throw ClassCastException, and null throws
        // NullPointerException.
        if (hashCode() != ((parseCommandType) terminalType).hashCode())
            return false;
        // Reaching this line means the two keys match, so the objects count as the same terminal.
        return true;
    }
}
