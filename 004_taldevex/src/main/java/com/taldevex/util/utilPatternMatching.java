package com.taldevex.util;

/**
 * The class utilPatternMatching is used to do pattern matching of a String
 */
public class utilPatternMatching{    
    /* Recursive matching of the string text with pattern
     * returns true, if pattern matches text, else returns false
     * multiWildcard matches any number of characters
     * singleWildcard matches exactly one character
     */
    public static boolean patternMatch(String text,
                                       String pattern,
                                       char multiWildcard,
                                       char singleWildcard)
    {
        // Empty text matches only an empty pattern or one made of multi wildcards.
        if ((text.length() == 0)  && (pattern.length() == 0))  // end of both the strings
            return true;
        else
        if (pattern.length() == 0)  // end of pattern only
            return false;
        else
        if (pattern.charAt(0) == multiWildcard)
        {   // if pattern matches any number of characters
            // A trailing multi wildcard matches any remainder, including none.
            if (pattern.length() == 1)
                return true;
            else
                for (int i = 0; i < text.length(); i++)
                    if ((text.charAt(i) == pattern.charAt(1)) ||
                        (pattern.charAt(1) == singleWildcard))
                    {
                        // The multi wildcard consumes text up to position i, while the pattern
                        // skips it and its next character.
                        if (patternMatch(text.substring(i+1), pattern.substring(2), multiWildcard, singleWildcard))
                            return true;
                    }
            // The multi wildcard is only tried against at least one character, so "a%b" does not
            // match "ab".
            return false;
        }
        else
        if (text.length() == 0)  // end of text only
            return false;
        else
            if ((pattern.charAt(0) == singleWildcard) ||  // if a single character wildcard
                (pattern.charAt(0) == text.charAt(0)))  // if pattern matches text
            {
                if (patternMatch(text.substring(1), pattern.substring(1), multiWildcard, singleWildcard))
                    return true;
                else
                    return false;
            }
            else return false;
    }
    /* As above, and a pattern character that follows escapeChar matches only
     * itself, so a wildcard can be matched literally.
     */
    public static boolean patternMatch(String text,
                                       String pattern,
                                       char multiWildcard,
                                       char singleWildcard,
                                       char escapeChar)
    {
        if (pattern.length() == 0)
            return (text.length() == 0);
        char first = pattern.charAt(0);
        if ((first == escapeChar) && (pattern.length() > 1))
        {
            return (text.length() > 0) &&
                   (text.charAt(0) == pattern.charAt(1)) &&
                   patternMatch(text.substring(1), pattern.substring(2),
                                multiWildcard, singleWildcard, escapeChar);
        }
        if (first == multiWildcard)
        {
            // the multi wildcard takes 0, 1, ... characters of the text
            for (int i = 0; i <= text.length(); i++)
                if (patternMatch(text.substring(i), pattern.substring(1),
                                 multiWildcard, singleWildcard, escapeChar))
                    return true;
            return false;
        }
        if (text.length() == 0)
            return false;
        if ((first == singleWildcard) || (first == text.charAt(0)))
            return patternMatch(text.substring(1), pattern.substring(1),
                                multiWildcard, singleWildcard, escapeChar);
        return false;
    }
    /**
     * The pattern comes from the first argument; running without arguments throws.
     */
    public static void main(String[] args)
    {
        String[] someTests = {"abcdefghij", "abcdef", "abc", "abcxyz", "xyz"};
        
        for (int i = 0; i < someTests.length; i++)
            if (patternMatch(someTests[i], args[0], '%', '_'))
                System.out.println(someTests[i]);
    }
}
