/*
 * Rewrites JDBC escape blocks in braces, such as {d ...}, {fn ...} and {? = call ...}, into plain
 * SQL text. parseEscapeSyntax is the entry point: substituteBlock finds the first brace pair
 * outside quoted literals, replaces inner blocks first, passes each block's body to processBlock,
 * and scans the result again until no pair remains. processBlock splits the body on spaces,
 * keeping the spaces as tokens, and looks up the leading keyword in the static keywords table to
 * choose the replacement. Bodies of fn blocks go through parseFunction, which rewrites substring
 * and concat calls. Parse failures are raised as dbexcpException and rethrown as SQLException.
 */
package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Converts JDBC escape syntax into a database executable syntax
 */
public class jdbcParser {

    /**
     * Group codes stored in keywords: keywords mapped to EXCEPTION are rewritten by the first
     * switch branch of processBlock, while only "?" maps to NON_EXCEPTION and starts the "? =
     * call" form.
     */
    private static final int EXCEPTION = 1;
    private static final int NON_EXCEPTION = 2;

    /* Keymap and Integer values */
    private static Hashtable keywords = new Hashtable();

    static {
        // Keys are lowercase because processBlock lowercases the keyword with Locale.ENGLISH
        // before the lookup, so "D" or "TS" match as well.
        keywords.put("d", new Integer(EXCEPTION));
        keywords.put("t", new Integer(EXCEPTION));
        keywords.put("ts", new Integer(EXCEPTION));
        keywords.put("fn", new Integer(EXCEPTION));
        keywords.put("oj", new Integer(EXCEPTION));
        keywords.put("call", new Integer(EXCEPTION));
        keywords.put("?", new Integer(NON_EXCEPTION));
        keywords.put("escape", new Integer(EXCEPTION));
    }

    /**
     * <p>Scan the processed portion of SQL statement string for
     * values needed to produce a converted SQL statement string.
     * The SQL statement string passed may have already been processed with String.substring()
     * in order to remove sections already processed.</p>
     *
     * @param subString the SQL substring used to produce a output SQL substring.
     * @return output SQL substring which represents the input, subString, but with
     *         the ODBC escape syntax converted into the database standard form for that escape.
     */
    public static String processBlock(String subString) throws SQLException {
        String theBlock = "";
        try {
            // Spaces come back as tokens of their own, so appending the remaining tokens later
            // rebuilds the text with its original spacing.
            StringTokenizer token = new StringTokenizer(subString.substring(0, subString.length()), " ", true);

            // An empty block body, as in "{}", yields an empty replacement.
            if (!token.hasMoreTokens()) {
                return theBlock;
            }
            String keyWord = token.nextToken();

            // advance to next token that is not a space
            while ((token.hasMoreTokens()) && (keyWord.equalsIgnoreCase(" "))) {
                keyWord = token.nextToken();
            }

            // get the keyvalue

            Integer key = (Integer) keywords.get(keyWord.toLowerCase(Locale.ENGLISH));

            // A body made only of spaces, or one starting with an unknown word, fails here;
            // "?=call" written without spaces is a single token and fails too.
            if (key == null) {
                throw new dbexcpException(dbexcpException.dbexcpParserSyntaxError,
                                          new Object[]{subString});
            }
            // convert
            switch (key.intValue()) {
                // The keyword is rewritten and the rest is copied: "escape '!'" gives the tokens
                // "escape", " " and "'!'" and becomes "escape '!'". For oj and call no branch
                // below sets any text, so only the tokens after the keyword are kept, leading
                // space included.
                case EXCEPTION:
                    if (keyWord.equalsIgnoreCase("d")) {
                        theBlock = "date";
                    } else if (keyWord.equalsIgnoreCase("t")) {
                        theBlock = "time";
                    } else if (keyWord.equalsIgnoreCase("ts")) {
                        theBlock = "timestamp";
                    } else if (keyWord.equalsIgnoreCase("escape")) {
                        theBlock = "escape";
                    } else if (keyWord.equalsIgnoreCase("fn")) {
                        // parseFunction consumes every remaining token, so the loop below appends
                        // nothing after it.
                        theBlock = parseFunction(token);
                    }
                    while (token.hasMoreTokens()) {
                        theBlock = theBlock + token.nextToken();
                    }
                    break;
                // Accepts "? = call name(...)" and returns "call name(...)": the "?" and "=" are
                // dropped and the tokens from "call" onward are joined back.
                case NON_EXCEPTION:
                    String nextWord = "";
                    if (!keyWord.equalsIgnoreCase("?")) {
                        throw new dbexcpException(dbexcpException.dbexcpParserSyntaxError,
                                                  new Object[]{subString});
                    }
                    // tokenize to the next non-space
                    if (token.hasMoreTokens()) {
                        nextWord = token.nextToken();
                    } else {
                        throw new dbexcpException(dbexcpException.dbexcpParserSyntaxError,
                                                  new Object[]{subString});
                    }
                    while ((token.hasMoreTokens()) && (nextWord.equalsIgnoreCase(" "))) {
                        nextWord = token.nextToken();
                    }
                    // string should be =
                    if (!nextWord.equalsIgnoreCase("=")) {
                        throw new dbexcpException(dbexcpException.dbexcpParserSyntaxError,
                                                  new Object[]{subString});
                    }
                    // ensure we have something
                    if (!token.hasMoreTokens()) {
                        throw new dbexcpException(dbexcpException.dbexcpParserSyntaxError,
                                                  new Object[]{subString});
                    }
                    // tokenize to the next non-space
                    nextWord = token.nextToken();
                    while ((token.hasMoreTokens()) && (nextWord.equalsIgnoreCase(" "))) {
                        nextWord = token.nextToken();
                    }

                    // ensure we have "call"
                    if (!nextWord.equalsIgnoreCase("call")) {
                        // If the word after "=" is not call, or nothing follows call, the block is
                        // replaced by an empty string rather than raising an error.
                        break;
                    }
                    // ensure we have something first
                    if (!token.hasMoreTokens()) {
                        break;
                    }
                    // extract it, that's what we want
                    theBlock = nextWord;
                    while (token.hasMoreTokens()) {
                        theBlock = theBlock + token.nextToken();
                    }
                    break;
                default:
                    throw new dbexcpException(dbexcpException.dbexcpParserSyntaxError,
                                              new Object[]{subString});
            }

        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
        return (theBlock);
    }

    /**
     * Skips spaces after fn, joins the rest of the body and picks a rewrite by the text before the
     * first '('. A name followed by a space before the paren matches neither substring nor concat
     * and passes through unchanged, as do all other functions.
     */
    private static String parseFunction(StringTokenizer token) throws dbexcpException {
        String functionSubString = token.nextToken();
        while ((token.hasMoreTokens()) && (functionSubString.equalsIgnoreCase(" "))) {
            functionSubString = token.nextToken();
        }
        while (token.hasMoreTokens()) {
            functionSubString = functionSubString + token.nextToken();
        }
        int openParen = functionSubString.indexOf('(');
        if (openParen != -1) {
            String funcName = functionSubString.substring(0, openParen);
            if (funcName.equalsIgnoreCase("substring")) {
                functionSubString = convertSubstring(functionSubString);
            } else if (funcName.equalsIgnoreCase("concat")) {
                functionSubString = convertConcat(functionSubString);
            }
        } else {
            // A function body with no '(' is a syntax error.
            throw new dbexcpException(dbexcpException.dbexcpParserSyntaxError,
                                      new Object[]{functionSubString});
        }
        return functionSubString;
    }

    /**
     * Rewrites to the "from ... for ..." form only when the text holds exactly two commas:
     * "substring(name,2,3)" becomes "substring(name from 2 for 3)". With any other comma count,
     * including commas inside nested arguments, the text is returned as is.
     */
    private static String convertSubstring(String functionSubString) {
        int commaPos = -1;
        int commas = 0;
        while ((commaPos = functionSubString.indexOf(',', commaPos + 1)) != -1) {
            commas++;
        }
        String retString = functionSubString;
        if (commas == 2) {
            StringBuffer buf = new StringBuffer();
            String startPos = null;
            int startPosIndex = functionSubString.indexOf(',', 0);
            int endIndex = startPosIndex;
            buf.append(functionSubString.substring(0, startPosIndex)).append(" from ");
            int start = functionSubString.indexOf(',', endIndex + 1);
            startPos = functionSubString.substring(endIndex + 1, start);
            buf.append(startPos).append(" for ").append(functionSubString.substring(start + 1, functionSubString.length()));
            retString = buf.toString();
        }
        return retString;
    }

    /**
     * Takes the text between the first '(' and the first comma as the left operand and the text
     * from there up to the last ')' as the right one, so "concat(a,b)" becomes "a || b".
     */
    private static String convertConcat(String functionSubString) throws dbexcpException {
        int startParen = functionSubString.indexOf('(');
        int endParen = functionSubString.lastIndexOf(')');
        int comma = functionSubString.indexOf(',');
        return (functionSubString.substring(startParen + 1, comma) + " || " + functionSubString.substring(comma + 1, endParen));
    }


    public static String parseEscapeSyntax(String fullString)
            throws SQLException {
        // Text with no '{' is returned unchanged without any quote scanning.
        if (fullString.indexOf('{') == -1) {
            return fullString;
        }
        return (substituteBlock(fullString));
    }

    /**
     * Each call replaces one brace block and recurses, or returns the input unchanged once no
     * brace pair outside quotes remains.
     */
    public static String substituteBlock(String fullString)
            throws SQLException {
        int openBrace = fullString.indexOf('{', 0);
        int closeBrace = fullString.indexOf('}', 0);


        // Picks whichever quote character appears first, since that quote opens the first literal;
        // single quote is the default when neither appears.
        int findChar = '\'';
        int singleQuote = fullString.indexOf('\'', 0);
        int doubleQuote = fullString.indexOf('"', 0);
        if (doubleQuote != -1) {
            if (singleQuote == -1) {
                findChar = '"';
            } else {
                if (singleQuote > doubleQuote) {
                    findChar = '"';
                } else {
                    findChar = '\'';
                }
            }
        } else {
            findChar = '\'';
        }
        int quoteStart = 0;
        if (findChar == '\'') {
            quoteStart = singleQuote;
        } else {
            quoteStart = doubleQuote;
        }

        // start with whichever quote character occurs first in the string

        while ((quoteStart != -1) &&
               ((quoteStart < openBrace) || (quoteStart < closeBrace))) {
            // Walks the quoted literals that begin before either brace. Inside single quotes a
            // doubled '' is an escaped quote, so the search skips past it; a double-quoted literal
            // ends at the next '"'.
            int quoteEnd = fullString.indexOf(findChar, quoteStart + 1);
            while (quoteEnd != -1) {
                if ((findChar != '\'')
                    || (fullString.length() <= quoteEnd + 1)
                    || (fullString.charAt(quoteEnd + 1) != '\'')) {
                    break;
                }
                quoteEnd = fullString.indexOf('\'', quoteEnd + 2);
            }
            // An unclosed quote ends the scan, since no later quote can close it.
            if (quoteEnd == -1) {
                break;
            }
            if (quoteEnd != -1) {
                // A brace inside a literal is not a block delimiter, so it moves to the next one
                // after the literal, or to -1; in "select '{x}' from t" both braces end up -1 and
                // the text comes back unchanged.
                if ((openBrace > quoteStart) && (openBrace < quoteEnd)) {
                    openBrace = fullString.indexOf('{', quoteEnd + 1);
                }
                if ((closeBrace > quoteStart) && (closeBrace < quoteEnd)) {
                    closeBrace = fullString.indexOf('}', quoteEnd + 1);
                }
                // Finds the next literal after this one, again choosing whichever quote kind comes
                // first.
                singleQuote = fullString.indexOf('\'', quoteEnd + 1);
                doubleQuote = fullString.indexOf('"', quoteEnd + 1);
                findChar = '\'';
                if (doubleQuote != -1) {
                    if (singleQuote == -1) {
                        findChar = '"';
                    } else {
                        if (singleQuote > doubleQuote) {
                            findChar = '"';
                        } else {
                            findChar = '\'';
                        }
                    }
                }
                if (findChar == '\'') {
                    quoteStart = singleQuote;
                } else {
                    quoteStart = doubleQuote;
                }
            }
        }

        // Requires a '{' before the first '}'; a '}' outside quotes standing before the first '{'
        // leaves the whole string unconverted.
        if ((openBrace < closeBrace) && (openBrace >= 0) && (closeBrace >= 0)) {
            // Blocks nested inside this one are replaced first, so it is not cut at an inner "}".
            String rest = fullString.substring(openBrace + 1);
            // Example: "{fn concat({fn ucase(a)},b)}". The inner call turns rest into "fn
            // concat(ucase(a),b)}", so the rebuilt "{fn concat(ucase(a),b)}" is scanned again.
            // This time rest is unchanged, the body goes to processBlock, and the result is
            // "ucase(a) || b".
            String innerString = substituteBlock(rest);
            if (!innerString.equals(rest)) {
                return (substituteBlock(fullString.substring(0, openBrace + 1) + innerString));
            }
            String substring = fullString.substring(openBrace + 1, closeBrace);
            String leftString = fullString.substring(0, openBrace);
            String rightString = fullString.substring(closeBrace + 1, fullString.length());
            String thisString = processBlock(substring);
            // The spliced string is scanned again so that any later blocks to the right are also
            // replaced.
            String nextString = substituteBlock(leftString + thisString + rightString);
            return (nextString);
        } else {
            return (fullString);
        }
    }
}
