package com.taldevex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** LIKE matching as the LIKE predicate calls it: '%', '_' and an escape character. */
public class LikePatternTest {
    private static void like(boolean expected, String text, String pattern, char escape) {
        assertEquals(text + " LIKE " + pattern, expected,
            utilPatternMatching.patternMatch(text, pattern, '%', '_', escape));
    }

    @Test
    public void wildcardsMatchRunsAndSingleCharacters() {
        like(true, "abc", "a%", '\\');
        like(true, "abc", "%c", '\\');
        like(true, "abc", "%b%", '\\');
        like(true, "ab", "a%b", '\\');
        like(true, "abcbc", "%bc", '\\');
        like(true, "aXbYc", "a%b%c", '\\');
        like(true, "", "%", '\\');
        like(true, "abc", "a__", '\\');
        like(true, "abc", "%%c", '\\');
        like(false, "abcd", "a%c", '\\');
        like(false, "ab", "a__", '\\');
        like(false, "", "_", '\\');
        like(false, "ABC", "a%", '\\');
        like(false, "abc", "", '\\');
    }

    @Test
    public void escapedWildcardMatchesOnlyItself() {
        like(true, "50%", "50\\%", '\\');
        like(false, "500", "50\\%", '\\');
        like(true, "a_b", "a\\_b", '\\');
        like(false, "axb", "a\\_b", '\\');
        like(true, "a\\b", "a\\\\b", '\\');
        like(true, "10% off", "10!%%", '!');
        like(false, "100 off", "10!%%", '!');
    }
}
