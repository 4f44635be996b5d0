/*
 * Holds shared constants for SQL data types: an integer code for each type, a text name for many
 * of them, and integer codes for type families. A class that implements the interface, as
 * sqlFamilyType does, can use these names unqualified in its tables.
 */
package com.taldevex.sql;

/** 
 * This is a convenience interface listing all of the standard SQL CLI
 * data-type identifiers.
 */
public interface sqlDataTypeConstants
{

    /**
     * Type codes are compared by value in the family lookup, so each must be distinct and none may
     * be 0, which marks the end of that lookup table.
     */
    public static final int SQLCharacter       = 1;
    public static final int SQLNumeric         = 2;
    public static final int SQLDecimal         = 3;
    public static final int SQLInteger         = 4;
    public static final int SQLSmallInt        = 5;
    public static final int SQLFloat           = 6;
    public static final int SQLReal            = 7;
    public static final int SQLDoublePrecision = 8;
    /**
     * The date and time codes sit at 91 to 95, apart from the small codes. SQLTimestampTimeZone
     * has no row in the family table, so its family resolves to 0.
     */
    public static final int SQLDate            = 91;
    public static final int SQLTime            = 92;
    public static final int SQLTimestamp       = 93;
    public static final int SQLTimeTimeZone    = 94;
    public static final int SQLTimestampTimeZone = 95;
    public static final int SQLInterval        = 10;
    public static final int SQLVarChar         = 12;
    public static final int SQLBit             = 14;    
    public static final int SQLVarBit          = 15;
    public static final int SQLBoolean         = 16;
    public static final int SQLUserDefined     = 17;
    /**
     * A locator code is its base type plus one: 17 + 1 = 18 here, 30 + 1 = 31 for BLOB and 40 + 1
     * = 41 for CLOB, so moving a base code moves its locator too.
     */
    public static final int SQLUserDefinedLocator = SQLUserDefined + 1;    
    public static final int SQLRow             = 19;
    public static final int SQLReference       = 20;
    public static final int SQLBlob            = 30;
    public static final int SQLBlobLocator     = SQLBlob + 1;
    public static final int SQLClob            = 40;
    public static final int SQLClobLocate      = SQLClob + 1;   // locator
    public static final int SQLBigInt          = 50;
    public static final int SQLMarker          = 120;
    public static final int SQLBinary          = 121;
    /**
     * These names stand alone: nothing shown maps a code to its name, and there is no name for
     * BIT, VARBIT, user-defined, the locators or the time-zone types.
     */
    public static final String SQLCharacterString       = "CHARACTER";
    public static final String SQLNumericString         = "NUMERIC";
    public static final String SQLDecimalString         = "DECIMAL";
    public static final String SQLIntegerString         = "INTEGER";
    public static final String SQLSmallIntString        = "SMALLINT";
    public static final String SQLFloatString           = "FLOAT";
    public static final String SQLRealString            = "REAL";
    public static final String SQLDoublePrecisionString = "DOUBLE PRECISION";
    public static final String SQLDateString            = "DATE";
    public static final String SQLTimeString            = "TIME";
    public static final String SQLTimestampString       = "TIMESTAMP";
    public static final String SQLIntervalString        = "INTERVAL";
    public static final String SQLVarCharString         = "VARCHAR";
    public static final String SQLBooleanString         = "BOOLEAN";    
    public static final String SQLRowString             = "ROW";
    public static final String SQLReferenceString       = "REF";
    public static final String SQLBlobString            = "BLOB";
    public static final String SQLBinaryString          = "BINARY";
    public static final String SQLClobString            = "CLOB";
    public static final String SQLMarkerString          = "MARKER";
    public static final String SQLBigIntString          = "BIGINT";

    /**
     * Family codes index m_SQLFamilyName in sqlFamilyType, whose 11 slots cover 0 to 10, so a
     * family code above 10 would fail there with an index error.
     */
    public static final int    SQL_DTFAMILY_STRING     = 1; 
    public static final int    SQL_DTFAMILY_NUMERIC    = 2;
    public static final int    SQL_DTFAMILY_DATETIME   = 3;
    public static final int    SQL_DTFAMILY_BINARY     = 4;
    public static final int    SQL_DTFAMILY_LOGICAL    = 5;
    public static final int    SQL_DTFAMILY_OTHER      = 10;
}
