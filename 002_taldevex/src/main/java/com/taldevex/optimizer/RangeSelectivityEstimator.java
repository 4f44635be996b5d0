/*
 * Estimates what fraction of a column's known range a comparison against one value would match,
 * returning a fraction from 0 to 1. estimateSelectivity first turns the value and both bounds into
 * doubles held in the shared fields value, lowerBound and upperBound: numbers directly, date/time
 * values as Calendar milliseconds, and strings through computeRank, which walks the three strings
 * position by position and has encodeDigits turn each differing character into a small digit. A
 * value at or beyond a bound may short-circuit to 0 or 1; otherwise the result is a linear
 * interpolation over the range widened by one step.
 */
package com.taldevex.optimizer;

import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.dbexcp.dbexcpException;

import java.util.Calendar;

/**
 * Estimates the selectivity of a range predicate by placing a value
 * between a known lower and upper bound.
 */

public class RangeSelectivityEstimator {
    /**
     * Value and bounds on one common numeric scale; set directly by estimateSelectivity for
     * numbers and dates, accumulated by computeRank for strings, and read by the interpolation at
     * the end of estimateSelectivity.
     */
    private double value;
    private double lowerBound;
    private double upperBound;
    /**
     * Digits of the value, lower bound and upper bound at the character position computeRank is
     * processing; written by computeRank or encodeDigits and consumed right after. The String
     * parameter of the same name in estimateSelectivity hides the first of these.
     */
    private int lowValue;
    private int lowVar;
    private int highVar;
    /**
     * Base for the current character position: computeRank picks a starting base and encodeDigits
     * widens it by the number of symbol characters seen.
     */
    private int radix;

    /**
     * From the formulas below, expressionType 2 counts the part of the range strictly above the
     * value, 3 above or equal, 4 strictly below, 5 below or equal; any other code reaches the end
     * with selectivity 0. Exceptions from Double.valueOf or a failed cast reach the caller.
     */
    double estimateSelectivity(int type, int valueType, int expressionType,
        DataValue value, String lowValue, String highValue)
        throws dbexcpException {

        double rangeSize; //size of one step in the value domain

        // Numeric case: the bounds arrive as strings and are parsed, with a step of 1.
        if (valueType == 1) {
            rangeSize = 1;
            this.value = ((ColumnType)value).doubleValue();
            this.lowerBound = Double.valueOf(lowValue).doubleValue();
            this.upperBound = Double.valueOf(highValue).doubleValue();
        } else if (valueType == 2) {
            rangeSize = 1;
            // String case: these early checks use String.compareTo, so they follow lexicographic
            // order of UTF-16 units rather than the rank computed below.
            String u = value.toString();
            // Above the upper bound nothing is greater, so types 2 and 3 give 0 and every other
            // type gives 1.
            if (u.compareTo(highValue) > 0) {
                if (expressionType == 2 ||
                    expressionType == 3)
                    return 0;
                else
                    return 1;
            }
            if (u.compareTo(lowValue) < 0) {
                if (expressionType == 4 ||
                    expressionType == 5)
                    return 0;
                else
                    return 1;
            }
            // At a bound only some types are answered here; types 3 and 4 at the upper bound, for
            // example, go on to computeRank.
            if (u.equals(highValue)) {
                if (expressionType == 2)
                    return 0;
                if (expressionType == 5)
                    return 1;
            } else if (u.equals(lowValue)) {
                if (expressionType == 4)
                    return 0;
                if (expressionType == 3)
                    return 1;
            }
            // Fills value, lowerBound and upperBound in place of the parsing done in the other
            // branches; the checks below then run again on the ranked numbers.
            computeRank(u, lowValue, highValue);
        } else {
            // Date/time case: the bounds are parsed with the column's type code, and the step is
            // the smallest unit that type resolves, in milliseconds.
            DateTimeValue u = (DateTimeValue)value;
            DateTimeValue l = DateTimeValue
                .parseDateTime(lowValue.toCharArray(), 0, type, true);
            DateTimeValue h = DateTimeValue
                .parseDateTime(highValue.toCharArray(), 0, type, true);
            // For type 91 one step is 24*60*60*1000 = 86,400,000 ms, a whole day; types 92 and 94
            // step by 1000 ms.
            if (type == 91)
                rangeSize = 24 * 60 * 60 * 1000;
            else if (type == 92 || type == 94)
                rangeSize = 1000;
            else
                rangeSize = 1;
            // Each Calendar starts at the current instant in the default zone; setCalendarFields
            // overwrites only the fields the type carries, so the rest keep those current values.
            Calendar uc = Calendar.getInstance();
            Calendar lc = Calendar.getInstance();
            Calendar hc = Calendar.getInstance();
            setCalendarFields(uc, type, u);
            setCalendarFields(lc, type, l);
            setCalendarFields(hc, type, h);
            this.value = uc.getTimeInMillis();
            this.lowerBound = lc.getTimeInMillis();
            this.upperBound = hc.getTimeInMillis();
        }

        // Same out-of-range and on-bound rules as the string checks, now on numbers. A value equal
        // to the upper bound with type 3 falls through and gets one step over the widened range,
        // rangeSize / (upperBound - lowerBound + rangeSize).
        if (this.value > this.upperBound) {
            if (expressionType == 2 ||
                expressionType == 3)
                return 0;
            else
                return 1;
        } else if (this.value < this.lowerBound) {
            if (expressionType == 4 ||
                expressionType == 5)
                return 0;
            else
                return 1;
        } else if (this.value == this.upperBound) {
            if (expressionType == 2)
                return 0;
            if (expressionType == 5)
                return 1;
        } else if (this.value == this.lowerBound) {
            if (expressionType == 4)
                return 0;
            if (expressionType == 3)
                return 1;
        }

        // Worked example with bounds 1 and 4, value 2, step 1: type 2 gives (4-2)/(4-1+1) = 0.5,
        // type 3 gives 0.75, type 4 gives 0.25, type 5 gives 0.5. Adding the step also keeps the
        // denominator nonzero when both bounds are equal.
        double selectivity = 0;
        if (expressionType == 2)
            selectivity = (this.upperBound - this.value) /
                (this.upperBound - this.lowerBound + rangeSize);
        else
        if (expressionType == 3)
            selectivity = (this.upperBound - this.value + rangeSize) /
                (this.upperBound - this.lowerBound + rangeSize);
        else
        if (expressionType == 4)
            selectivity = (this.value - this.lowerBound) /
                (this.upperBound - this.lowerBound + rangeSize);
        else
        if (expressionType == 5)
            selectivity = (this.value - this.lowerBound + rangeSize) /
                (this.upperBound - this.lowerBound + rangeSize);
        return selectivity;
    }

    /**
     * Character-class tests on code points: 0..47 is control characters, space and punctuation
     * through '/'; 58..64 is ':' through '@'; 91..96 is '[' through '`'; 123..127 is '{' through
     * DEL. With digits and letters these partition 0..127.
     */
    private final boolean isLowSymbol(int ch) {
        return ((ch >= 0) && (ch <= 47));
    }

    private final boolean isColonToAt(int ch) {
        return ((ch >= 58) && (ch <= 64));
    }

    private final boolean isBracketRange(int ch) {
        return ((ch >= 91) && (ch <= 96));
    }

    private final boolean isBraceRange(int ch) {
        return ((ch >= 123) && (ch <= 127));
    }

    /**
     * Codes 128..255 only; characters above 255 fall in none of the classes, and so does -1, which
     * computeRank uses for a position past a string's end.
     */
    private final boolean isNonAscii(int ch) {
        return ((ch >= 128) && (ch <= 255));
    }

    private final boolean isDigit(int ch) {
        return ((ch >= 48) && (ch <= 57));
    }

    private final boolean isUpperLetter(int ch) {
        return ((ch >= 65) && (ch <= 90));
    }

    private final boolean isLowerLetter(int ch) {
        return ((ch >= 97) && (ch <= 122));
    }

    private final boolean isSymbol(int ch) {
        return (isLowSymbol(ch) || isColonToAt(ch) || isBracketRange(ch) ||
            isBraceRange(ch));
    }

    /**
     * The any* tests take the three characters at one position (value, lower, upper) and are true
     * when at least one of them belongs to the class.
     */
    private final boolean anyLowSymbol(int ch1, int ch2, int ch3) {
        return (isLowSymbol(ch1) || isLowSymbol(ch2) || isLowSymbol(ch3));
    }

    private final boolean anyColonToAt(int ch1, int ch2, int ch3) {
        return (isColonToAt(ch1) || isColonToAt(ch2) || isColonToAt(ch3));
    }

    private final boolean anyBracketRange(int ch1, int ch2, int ch3) {
        return (isBracketRange(ch1) || isBracketRange(ch2) ||
            isBracketRange(ch3));
    }

    private final boolean anyBraceRange(int ch1, int ch2, int ch3) {
        return (isBraceRange(ch1) || isBraceRange(ch2) || isBraceRange(ch3));
    }

    private final boolean anyNonAscii(int ch1, int ch2, int ch3) {
        return (isNonAscii(ch1) || isNonAscii(ch2) || isNonAscii(ch3));
    }

    private final boolean anyDigit(int ch1, int ch2, int ch3) {
        return (isDigit(ch1) || isDigit(ch2) || isDigit(ch3));
    }

    private final boolean anyUpperLetter(int ch1, int ch2, int ch3) {
        return (isUpperLetter(ch1) ||
            isUpperLetter(ch2) || isUpperLetter(ch3));
    }

    private final boolean anyLowerLetter(int ch1, int ch2, int ch3) {
        return (isLowerLetter(ch1) ||
            isLowerLetter(ch2) || isLowerLetter(ch3));
    }

    /**
     * Counts are per character, so a class present in two of the three strings adds 2;
     * encodeDigits adds these counts to the radix.
     */
    private final int countLowSymbols(int ch1, int ch2, int ch3) {
        int retval = 0;
        if (isLowSymbol(ch1)) retval++;
        if (isLowSymbol(ch2)) retval++;
        if (isLowSymbol(ch3)) retval++;
        return retval;
    }

    private final int countColonToAt(int ch1, int ch2, int ch3) {
        int retval = 0;
        if (isColonToAt(ch1)) retval++;
        if (isColonToAt(ch2)) retval++;
        if (isColonToAt(ch3)) retval++;
        return retval;
    }

    private final int countBracketRange(int ch1, int ch2, int ch3) {
        int retval = 0;
        if (isBracketRange(ch1)) retval++;
        if (isBracketRange(ch2)) retval++;
        if (isBracketRange(ch3)) retval++;
        return retval;
    }

    private final int countBraceRange(int ch1, int ch2, int ch3) {
        int retval = 0;
        if (isBraceRange(ch1)) retval++;
        if (isBraceRange(ch2)) retval++;
        if (isBraceRange(ch3)) retval++;
        return retval;
    }

    /**
     * Also true when all three strings have already ended, since each is then -1.
     */
    private final boolean allEqual(int ch1, int ch2, int ch3) {
        return ((ch1 == ch2) && (ch1 == ch3));
    }

    /**
     * Date fields are written for types 91, 93 and 95, time fields for 92, 93, 94 and 95.
     */
    private final void setCalendarFields(Calendar cals, int type,
        DateTimeValue dtv) {
        if ((type == 91) || (type == 93) ||
            (type == 95)) {
            cals.set(Calendar.YEAR, dtv.getYear());
            // Calendar months are zero-based, so a stored month 1 becomes 0.
            cals.set(Calendar.MONTH, dtv.getMonth() - 1);
            cals.set(Calendar.DATE, dtv.getDay());
        }
        if ((type == 92) || (type == 94) ||
            (type == 93) || (type == 95)) {
            cals.set(Calendar.HOUR_OF_DAY, dtv.getHour());
            cals.set(Calendar.MINUTE, dtv.getMinute());
            cals.set(Calendar.SECOND, dtv.getSecond());
            // Nanoseconds to milliseconds, e.g. 123,456,789 ns gives 123 ms.
            cals.set(Calendar.MILLISECOND, dtv.getNanos() / 1000000);
        }
    }

    /*
     * Maps the value and both bounds to numbers by reading differing
     * characters as digits of a mixed-radix number (at most nine of them).
     */
    private final void computeRank(String u, String l, String h)
        throws dbexcpException {

        // lowRadix holds the radix of the previous differing position; starting at 0 makes the
        // first multiplication below discard whatever value, lowerBound and upperBound held from
        // earlier calls.
        int lowRadix = 0;
        int lowValLen, highValLen, uLen;
        int charsProcessed = 0, allCharsLen;
        boolean bAnyNonAscii, bAnyDigit, bAnyUpperLetter, bAnyLowerLetter;
        int uChar, lChar, hChar;

        lowValLen = l.length();
        highValLen = h.length();
        uLen = u.length();

        // Scans to the end of the longest string; a string that has ended contributes -1 at that
        // position.
        allCharsLen = Math.max(uLen, Math.max(lowValLen, highValLen));
        for (int i = 0; i < allCharsLen; i++) {
            if (i < uLen)
                uChar = u.charAt(i);
            else
                uChar = -1;
            if (i < lowValLen)
                lChar = l.charAt(i);
            else
                lChar = -1;
            if (i < highValLen)
                hChar = h.charAt(i);
            else
                hChar = -1;
            bAnyDigit = anyDigit(uChar, lChar, hChar);
            bAnyUpperLetter = anyUpperLetter(uChar, lChar, hChar);
            bAnyLowerLetter = anyLowerLetter(uChar, lChar, hChar);
            bAnyNonAscii = anyNonAscii(uChar, lChar, hChar);
            // Positions where all three agree are skipped and do not count toward the
            // nine-position limit. If every position agrees, the three fields are not written at
            // all.
            if (allEqual(uChar, lChar, hChar))
                continue;
            // Before we use any ASCII charset, we'd try anything with non-ascii character
            if (bAnyNonAscii) {
                // The raw code plus one is the digit here, so -1 from an ended string maps to 0.
                radix = 256;
                lowValue = uChar + 1;
                lowVar = lChar + 1;
                highVar = hChar + 1;
            } else if (bAnyDigit) {
                // Digits plus letters: 62 covers digits and both cases, 36 digits and one case;
                // encodeDigits then widens the radix by the symbol counts.
                if (bAnyUpperLetter && bAnyLowerLetter) {
                    radix = 62;
                    encodeDigits(true, true, true,
                        uChar, lChar, hChar);
                } else if (bAnyUpperLetter && !bAnyLowerLetter) {
                    radix = 36;
                    encodeDigits(true, true, false,
                        uChar, lChar, hChar);
                } else if (!bAnyUpperLetter && bAnyLowerLetter) {
                    radix = 36;
                    encodeDigits(true, false, true,
                        uChar, lChar, hChar);
                } else {
                    // Digits only: when the value's digit lies between the bound digits the radix
                    // is the span of the bound digits, e.g. '3' between '2' and '7' gives 6;
                    // otherwise base 10.
                    if (isDigit(lChar) && (isDigit(hChar)) && (uChar >= lChar) && (uChar <= hChar)) {
                        radix = (hChar - lChar + 1);
                    } else {
                        radix = 10;
                    }
                    encodeDigits(true, true, false,
                        uChar, lChar, hChar);
                }
            } else if (bAnyUpperLetter && bAnyLowerLetter) {
                radix = 62;
                encodeDigits(false, true, true,
                    uChar, lChar, hChar);
            } else if (bAnyUpperLetter) {
                // Same narrowing to the bound span, e.g. 'C' between 'B' and 'E' gives 4, unless a
                // bound is a symbol or the value lies outside the bound characters, which gives
                // 26.
                if ((isSymbol(lChar)) || (isSymbol(hChar)) || !((uChar >= lChar) && (uChar <= hChar))) {
                    radix = 26;
                } else {
                    radix = (hChar - lChar + 1);
                }
                encodeDigits(false, bAnyUpperLetter, bAnyLowerLetter,
                    uChar, lChar, hChar);
            } else if (bAnyLowerLetter) {
                if ((isSymbol(lChar)) || (isSymbol(hChar)) || !((uChar >= lChar) && (uChar <= hChar))) {
                    radix = 26;
                } else {
                    radix = (hChar - lChar + 1);
                }
                encodeDigits(false, bAnyUpperLetter, bAnyLowerLetter,
                    uChar, lChar, hChar);
            } else {
                // only symbols and other characters: use the plain ASCII code
                radix = 128;
                // Only symbols, control characters or ended strings: raw ASCII code plus one, so
                // an ended string ranks below every character.
                lowValue = uChar + 1;
                lowVar = lChar + 1;
                highVar = hChar + 1;
            }

            // Each total is scaled by the previous differing position's radix before the new digit
            // is added. With u="bb", l="aa", h="cc", both positions get radix 3 and digits 2, 1,
            // 3, so value = 2*3+2 = 8, lowerBound = 1*3+1 = 4, upperBound = 3*3+3 = 12.
            value = value * lowRadix + lowValue;
            lowerBound = lowerBound * lowRadix + lowVar;
            upperBound = upperBound * lowRadix + highVar;
            lowRadix = radix;

            charsProcessed++;
            // After nine differing positions later characters no longer affect the rank.
            if (charsProcessed == 9) break;
        }
    }

    /**
     * Turns the three characters at one position into 1-based digits in a charset ordered as low
     * symbols, digits, colon-to-at symbols, uppercase letters, bracket symbols, lowercase letters,
     * brace symbols; 0 is kept for an ended string.
     */
    private final void encodeDigits(boolean digitsIncluded,
        boolean upperLetterIncluded, boolean lowerLetterIncluded,
        int uChar, int lChar, int hChar)
        throws dbexcpException {
        boolean firstLowSymbol = false, firstColonToAt = false;
        boolean firstBracketRange = false, firstBraceRange = false;
        int lowSymbols, colonToAts, bracketRanges, braceRanges;
        int tempVal = 0;
        int varChar = 0;

        lowSymbols = countLowSymbols(uChar, lChar, hChar);
        colonToAts = countColonToAt(uChar, lChar, hChar);
        bracketRanges = countBracketRange(uChar, lChar, hChar);
        braceRanges = countBraceRange(uChar, lChar, hChar);

        // Each symbol character at this position adds one slot. Example '5', '-', '9' with no
        // letters: radix 10 becomes 11, and the digits come out as 7, 1 and 11.
        radix = radix + lowSymbols + colonToAts + bracketRanges + braceRanges;

        for (int i = 0; i <= 2; i++) {
            if (i == 0) {
                tempVal = uChar;
            } else if (i == 1) {
                tempVal = lChar;
            } else {
                tempVal = hChar;
            }
            // -1 marks a string that ended before this position; digit 0 ranks it below every real
            // character.
            if (tempVal == -1) {
                if (i == 0) {
                    lowValue = 0;
                } else if (i == 1) {
                    lowVar = 0;
                } else {
                    highVar = 0;
                }
            } else {
                // Each class is shifted past the classes ordered before it: by 10 or 26 for
                // included digits or letters, and by the count at this position for symbol
                // classes.
                if (isDigit(tempVal)) {
                    varChar = tempVal - (int)('0');
                    varChar += lowSymbols; //value = variation + lowSymbols
                } else if (isUpperLetter(tempVal)) {
                    varChar = tempVal - (int)('A');
                    if (digitsIncluded)
                        varChar += 10;
                    varChar += lowSymbols + colonToAts; //value = variation + lowSymbols + colonToAts
                } else if (isLowerLetter(tempVal)) {
                    varChar = tempVal - (int)('a');

                    // if digits are part of the charset being searched, it would need to be included
                    if (digitsIncluded)
                        varChar += 10;
                    if (upperLetterIncluded)
                        varChar += 26;
                    varChar += lowSymbols + colonToAts + bracketRanges;
                } else if (isLowSymbol(tempVal)) {
                    /*
                     * Since there are a variable number of symbols in each of the low, colon, bracket,
                     * and brace ranges, we assign 0 the first found symbol and 1 the second.
                     */
                    if(!firstLowSymbol){
                        // Order of discovery is value, then lower bound, then upper bound,
                        // regardless of character codes; a third symbol of the same class also
                        // gets 1.
                        varChar = 0;
                        firstLowSymbol = true;
                    }
                    else{
                        varChar = 1;
                    }
                } else if (isColonToAt(tempVal)) {
                    if(!firstColonToAt){
                        varChar=0;
                        firstColonToAt=true;
                    }
                    else{
                        varChar=1;
                    }
                    if (digitsIncluded)
                        varChar += 10;
                    varChar += lowSymbols;
                } else if (isBracketRange(tempVal)) {
                    if(!firstBracketRange){
                        varChar=0;
                        firstBracketRange=true;
                    }
                    else{
                        varChar=1;
                    }
                    if (digitsIncluded)
                        varChar += 10;
                    if (upperLetterIncluded)
                        varChar += 26;
                    varChar += lowSymbols + colonToAts;
                } else if (isBraceRange(tempVal)) {
                    if(!firstBraceRange){
                        varChar = 0;
                        firstBraceRange=true;
                    }
                    else{
                        varChar = 1;
                    }
                    if (digitsIncluded)
                        varChar += 10;
                    if (upperLetterIncluded)
                        varChar += 26;
                    if (lowerLetterIncluded)
                        varChar += 26;
                    varChar += lowSymbols + colonToAts + bracketRanges;
                }
                // The +1 keeps 0 free for an ended string.
                if (i == 0) {
                    lowValue = varChar + 1;
                } else if (i == 1) {
                    lowVar = varChar + 1;
                } else {
                    highVar = varChar + 1;
                }
            }
        }
    }
}
