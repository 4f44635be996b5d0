/*
 * Shared predicate constants: default selectivity estimates per operator kind, operator codes 1 to
 * 15, and the display-string table indexed by those codes.
 */
package com.taldevex.bexp;

public interface PredicateConstants {
    /**
     * Sentinel outside the operator code range 1 to 15.
     */
    int BEXP_NO_COMPLIMENT_OPERATOR =-1;
    /**
     * Selectivities are fractions of rows expected to satisfy a predicate; for example, 0.01 for
     * equality estimates 10 of 1000 rows.
     */
    double BEXP_EQUALS_DEFAULT_SEL =	0.01;
    double BEXP_IS_NULL_DEFAULT_SEL = 0.01;

    double BEXP_LIKE_DEFAULT_SEL =	0.03;

    double BEXP_RANGE_DEFAULT_SEL =	0.2;

    double BEXP_NOT_DEFAULT_SEL =	0.5;

    // Indexed by the BEXP_ operator constants below
    String[] BEXP_PREDICATE_STRINGS =  {"", "=", ">", ">=", "<", "<=", "<>","LIKE","NOT_LIKE","IS_NULL","IS_NOT_NULL","IN","NOT","EXISTS","OR","AND"};

    double BEXP_IN_DEFAULT_SEL =	0.05;
    double BEXP_EXISTS_DEFAULT_SEL = 0.05;
    double BEXP_DEFAULT_DEFAULT_SEL = 0.01;
    /**
     * A single backslash character, written as a Java string literal.
     */
    public static final String BEXP_ESCAPE_CHAR ="\\";
    /**
     * Codes start at 1 because index 0 of BEXP_PREDICATE_STRINGS is empty; for example, BEXP_LIKE
     * (7) maps to "LIKE" and BEXP_AND (15) maps to "AND".
     */
    public static final int BEXP_EQUALS	=1;
    public static final int BEXP_GREATER_THAN =2;
    public static final int BEXP_GREATER_THAN_OR_EQUALS	 =3;
    public static final int BEXP_LESS_THAN	=4;
    public static final int BEXP_LESS_THAN_OR_EQUALS =5;
    public static final int BEXP_NOT_EQUALS	 =6;
    public static final int BEXP_LIKE =7;
    public static final int BEXP_NOT_LIKE	= 8;
    public static final int BEXP_IS_NULL =9;
    public static final int BEXP_IS_NOT_NULL =10;
    public static final int BEXP_IN	= 11;
    public static final int BEXP_NOT	= 12;
    public static final int BEXP_EXISTS	= 13;
    public static final int BEXP_OR	=14;
    public static final int BEXP_AND	=15;
}
