/*
 * Shared constants for the SQL scanner and parser. Each token kind gets its own int code, grouped
 * into number ranges: keywords from 1, further type names from 401, punctuation and operators from
 * 501, literal kinds from 601 and identifiers at 701. The rest are the raw characters the scanner
 * tests, quoted-string kinds, the expected-item texts used in error messages, size limits and
 * defaults for data types, byte-size units and join kinds. As fields of an interface they are
 * implicitly public static final, and any class that implements the interface can use them
 * unqualified. Every field is a compile-time constant, so Java copies its value into each class
 * that reads it; after a number changes, those classes must be recompiled or they keep the old
 * value.
 */
package com.taldevex.parse;

/**
 * Parse types, errors, and other constants that the parser and
 * the scanner need to know about.
 *
 *
 */
public interface parseConstants
{
    /**
     * Keyword codes begin at 1 and, through 220, mostly follow the alphabetical order of their
     * names. Each code is unique among the PARSE_TYPE_ int constants, so a parser can switch on a
     * token code and reach exactly one meaning.
     */
    public static final int PARSE_TYPE_ABS                  = 1;
    public static final int PARSE_TYPE_ACTION               = 2;
    public static final int PARSE_TYPE_ADD                  = 3;
    public static final int PARSE_TYPE_AFTER                = 4;
    public static final int PARSE_TYPE_ALL                  = 5;
    public static final int PARSE_TYPE_ALTER                = 6;
    public static final int PARSE_TYPE_AND                  = 7;
    public static final int PARSE_TYPE_ANY                  = 8;
    public static final int PARSE_TYPE_AS                   = 9;
    public static final int PARSE_TYPE_ASC                  = 10;
    public static final int PARSE_TYPE_AT                   = 11;
    public static final int PARSE_TYPE_ATOMIC               = 12;
    public static final int PARSE_TYPE_AUTHORIZATION        = 13;
    public static final int PARSE_TYPE_AVG                  = 14;
    public static final int PARSE_TYPE_BEFORE               = 15;
    public static final int PARSE_TYPE_BEGIN                = 16;
    public static final int PARSE_TYPE_BETWEEN              = 17;
    /**
     * BINARY (18) is the keyword code and is separate from BINARY_STRING (602), which marks a
     * binary-string literal. Code that checks for a binary type has to test the keyword code, not
     * the literal kind.
     */
    public static final int PARSE_TYPE_BINARY               = 18;
    public static final int PARSE_TYPE_BLOB                 = 19;
    public static final int PARSE_TYPE_BOOLEAN              = 20;
    public static final int PARSE_TYPE_BOTH                 = 21;
    public static final int PARSE_TYPE_BY                   = 22;
    public static final int PARSE_TYPE_CALL                 = 23;
    public static final int PARSE_TYPE_CASCADE              = 24;
    public static final int PARSE_TYPE_CASE                 = 25;
    public static final int PARSE_TYPE_CAST                 = 26;
    /**
     * CHAR and CHARACTER have separate codes (27 and 28), and so do DEC and DECIMAL (53 and 54).
     * Code that treats each pair as one data type must accept both codes.
     */
    public static final int PARSE_TYPE_CHAR                 = 27;
    public static final int PARSE_TYPE_CHARACTER            = 28;
    public static final int PARSE_TYPE_CHARLENGTH           = 29;
    public static final int PARSE_TYPE_CHECK                = 31;
    public static final int PARSE_TYPE_CLOB                 = 32;
    public static final int PARSE_TYPE_CLOSE                = 33;
    public static final int PARSE_TYPE_COLUMN               = 34;
    public static final int PARSE_TYPE_COMMIT               = 35;
    public static final int PARSE_TYPE_COMMITTED            = 36;
    public static final int PARSE_TYPE_CONNECT              = 37;
    public static final int PARSE_TYPE_CONNECTION           = 38;
    public static final int PARSE_TYPE_CONSTRAINT           = 39;
    public static final int PARSE_TYPE_COUNT                = 40;
    public static final int PARSE_TYPE_CREATE               = 41;
    public static final int PARSE_TYPE_CROSS                = 42;
    public static final int PARSE_TYPE_CUBE                 = 43;
    public static final int PARSE_TYPE_CURRENT              = 44;
    public static final int PARSE_TYPE_CURRENTDATE          = 45;
    public static final int PARSE_TYPE_CURRENTPATH          = 46;
    public static final int PARSE_TYPE_CURRENTTIME          = 47;
    public static final int PARSE_TYPE_CURRENTTIMESTAMP     = 48;
    public static final int PARSE_TYPE_CURRENTUSER          = 49;
    public static final int PARSE_TYPE_CURSOR               = 50;
    public static final int PARSE_TYPE_DATE                 = 51;
    public static final int PARSE_TYPE_DAY                  = 52;
    public static final int PARSE_TYPE_DEC                  = 53;
    public static final int PARSE_TYPE_DECIMAL              = 54;
    public static final int PARSE_TYPE_DECLARE              = 55;
    public static final int PARSE_TYPE_DEFAULT              = 56;
    public static final int PARSE_TYPE_DEFERRABLE           = 57;
    public static final int PARSE_TYPE_DEFERRED             = 58;
    public static final int PARSE_TYPE_DELETE               = 59;
    public static final int PARSE_TYPE_DESC                 = 60;
    public static final int PARSE_TYPE_DIAGNOSTICS          = 61;
    public static final int PARSE_TYPE_DISCONNECT           = 62;
    public static final int PARSE_TYPE_DISTINCT             = 63;
    public static final int PARSE_TYPE_DOUBLE               = 64;
    public static final int PARSE_TYPE_DROP                 = 65;
    public static final int PARSE_TYPE_EACH                 = 66;
    public static final int PARSE_TYPE_ELSE                 = 67;
    public static final int PARSE_TYPE_EMPTY                = 68;
    public static final int PARSE_TYPE_END                  = 69;
    public static final int PARSE_TYPE_EXCAPE               = 70;
    public static final int PARSE_TYPE_EVERY                = 71;
    public static final int PARSE_TYPE_EXCEPT               = 72;
    public static final int PARSE_TYPE_EXECUTE              = 73;
    public static final int PARSE_TYPE_EXISTS               = 74;
    public static final int PARSE_TYPE_EXTERNAL             = 75;
    public static final int PARSE_TYPE_EXTRACT              = 76;
    public static final int PARSE_TYPE_FALSE                = 77;
    public static final int PARSE_TYPE_FETCH                = 78;
    public static final int PARSE_TYPE_final                = 79;
    public static final int PARSE_TYPE_FIRST                = 80;
    public static final int PARSE_TYPE_FLOAT                = 81;
    public static final int PARSE_TYPE_FOR                  = 82;
    public static final int PARSE_TYPE_FOREIGN              = 83;
    public static final int PARSE_TYPE_FROM                 = 84;
    public static final int PARSE_TYPE_FULL                 = 85;
    public static final int PARSE_TYPE_FUNCTION             = 86;
    public static final int PARSE_TYPE_GET                  = 87;
    public static final int PARSE_TYPE_GLOBAL               = 88;
    public static final int PARSE_TYPE_GRANT                = 89;
    public static final int PARSE_TYPE_GROUP                = 90;
    public static final int PARSE_TYPE_GROUPING             = 91;
    public static final int PARSE_TYPE_HAVING               = 92;
    public static final int PARSE_TYPE_HOLD                 = 93;
    public static final int PARSE_TYPE_HOUR                 = 94;
    public static final int PARSE_TYPE_IMMEDIATE            = 95;
    public static final int PARSE_TYPE_IN                   = 96;
    public static final int PARSE_TYPE_INDEX                = 97;
    public static final int PARSE_TYPE_INITIALLY            = 98;
    public static final int PARSE_TYPE_INNER                = 99;
    public static final int PARSE_TYPE_INSENSITIVE          = 100;
    public static final int PARSE_TYPE_INSERT               = 101;
    /**
     * INT (102) and INTEGER (103) are different token codes, like SMALLINT (179). A type check
     * written against INTEGER alone does not match a column declared with INT.
     */
    public static final int PARSE_TYPE_INT                  = 102;
    public static final int PARSE_TYPE_INTEGER              = 103;
    public static final int PARSE_TYPE_INTERSECT            = 104;
    public static final int PARSE_TYPE_INTO                 = 105;
    public static final int PARSE_TYPE_IS                   = 106;
    public static final int PARSE_TYPE_ISOLATION            = 107;
    public static final int PARSE_TYPE_JOIN                 = 108;
    public static final int PARSE_TYPE_KEY                  = 109;
    public static final int PARSE_TYPE_LARGE                = 110;
    public static final int PARSE_TYPE_LAST                 = 111;
    public static final int PARSE_TYPE_LEADING              = 112;
    public static final int PARSE_TYPE_LEVEL                = 113;
    public static final int PARSE_TYPE_LIKE                 = 114;
    public static final int PARSE_TYPE_LOCAL                = 115;
    public static final int PARSE_TYPE_MATCH                = 116;
    public static final int PARSE_TYPE_MAX                  = 117;
    public static final int PARSE_TYPE_MIN                  = 118;
    public static final int PARSE_TYPE_MINUTE               = 119;
    public static final int PARSE_TYPE_MOD                  = 120;
    public static final int PARSE_TYPE_MONTH                = 121;
    public static final int PARSE_TYPE_NATURAL              = 122;
    public static final int PARSE_TYPE_NEW                  = 123;
    public static final int PARSE_TYPE_NEXT                 = 124;
    public static final int PARSE_TYPE_NO                   = 125;
    public static final int PARSE_TYPE_NOT                  = 126;
    /**
     * The words NULL (127), TRUE (199) and FALSE (77) are keyword codes in the alphabetical run.
     * They are not literal kinds, which start at 601, so a test for "is a literal" based on the
     * 601 range does not cover them.
     */
    public static final int PARSE_TYPE_NULL                 = 127;
    public static final int PARSE_TYPE_NUMERIC              = 128;
    public static final int PARSE_TYPE_OBJECT               = 129;
    public static final int PARSE_TYPE_OCTETLENGTH          = 130;
    public static final int PARSE_TYPE_OF                   = 131;
    public static final int PARSE_TYPE_OFF                  = 132;
    public static final int PARSE_TYPE_OLD                  = 133;
    public static final int PARSE_TYPE_ON                   = 134;
    public static final int PARSE_TYPE_ONLY                 = 135;
    public static final int PARSE_TYPE_OPEN                 = 136;
    public static final int PARSE_TYPE_OPTION               = 137;
    public static final int PARSE_TYPE_OR                   = 138;
    public static final int PARSE_TYPE_ORDER                = 139;
    public static final int PARSE_TYPE_OUTER                = 140;
    public static final int PARSE_TYPE_OVERLAPS             = 141;
    public static final int PARSE_TYPE_PARTIAL              = 142;
    public static final int PARSE_TYPE_PATH                 = 143;
    public static final int PARSE_TYPE_POSITION             = 144;
    public static final int PARSE_TYPE_PRECISION            = 145;
    public static final int PARSE_TYPE_PRESERVE             = 146;
    public static final int PARSE_TYPE_PRIMARY              = 147;
    public static final int PARSE_TYPE_PRIOR                = 148;
    public static final int PARSE_TYPE_PRIVILEGES           = 149;
    public static final int PARSE_TYPE_PROCEDURE            = 150;
    public static final int PARSE_TYPE_PUBLIC               = 151;
    public static final int PARSE_TYPE_READ                 = 152;
    public static final int PARSE_TYPE_REAL                 = 153;
    public static final int PARSE_TYPE_RECURSIVE            = 154;
    public static final int PARSE_TYPE_REF                  = 155;
    public static final int PARSE_TYPE_REFERENCES           = 156;
    public static final int PARSE_TYPE_REFERENCING          = 157;
    public static final int PARSE_TYPE_RELATIVE             = 158;
    public static final int PARSE_TYPE_RELEASE              = 159;
    public static final int PARSE_TYPE_REPEATABLE           = 160;
    public static final int PARSE_TYPE_RESTRICT             = 161;
    public static final int PARSE_TYPE_RETURN               = 162;
    public static final int PARSE_TYPE_REVOKE               = 163;
    public static final int PARSE_TYPE_ROLLBACK             = 164;
    public static final int PARSE_TYPE_ROLLUP               = 165;
    public static final int PARSE_TYPE_ROUTINE              = 166;
    public static final int PARSE_TYPE_ROW                  = 167;
    public static final int PARSE_TYPE_ROWS                 = 168;
    public static final int PARSE_TYPE_SAVEPOINT            = 169;
    public static final int PARSE_TYPE_SCHEMA               = 170;
    public static final int PARSE_TYPE_SCROLL               = 171;
    public static final int PARSE_TYPE_SECOND               = 172;
    public static final int PARSE_TYPE_SELECT               = 173;
    public static final int PARSE_TYPE_SENSITIVE            = 174;
    public static final int PARSE_TYPE_SERIALIZABLE         = 175;
    public static final int PARSE_TYPE_SET                  = 176;
    public static final int PARSE_TYPE_SIMILAR              = 177;
    public static final int PARSE_TYPE_SIZE                 = 178;
    public static final int PARSE_TYPE_SMALLINT             = 179;
    public static final int PARSE_TYPE_SOME                 = 180;
    public static final int PARSE_TYPE_SORT                 = 181;
    public static final int PARSE_TYPE_SPECIFIC             = 182;
    public static final int PARSE_TYPE_START                = 183;
    public static final int PARSE_TYPE_STATEMENT            = 184;
    public static final int PARSE_TYPE_SUBSTRING            = 185;
    public static final int PARSE_TYPE_SUM                  = 186;
    public static final int PARSE_TYPE_TABLE                = 187;
    public static final int PARSE_TYPE_TEMPORARY            = 188;
    public static final int PARSE_TYPE_THEN                 = 189;
    public static final int PARSE_TYPE_TIME                 = 190;
    public static final int PARSE_TYPE_TIMESTAMP            = 191;
    public static final int PARSE_TYPE_TIMEZONEHOUR         = 192;
    public static final int PARSE_TYPE_TIMEZONEMINUTE       = 193;
    public static final int PARSE_TYPE_TO                   = 194;
    public static final int PARSE_TYPE_TRAILING             = 195;
    public static final int PARSE_TYPE_TRANSACTION          = 196;
    public static final int PARSE_TYPE_TRIGGER              = 197;
    public static final int PARSE_TYPE_TRIM                 = 198;
    public static final int PARSE_TYPE_TRUE                 = 199;
    public static final int PARSE_TYPE_TYPE                 = 200;
    public static final int PARSE_TYPE_UNCOMMITTED          = 201;
    public static final int PARSE_TYPE_UNDER                = 202;
    public static final int PARSE_TYPE_UNION                = 203;
    public static final int PARSE_TYPE_UNIQUE               = 204;
    /**
     * UNKNOWN (205) sits in the alphabetical run between UNIQUE (204) and UPDATE (206). It is a
     * keyword code like its neighbours, not a marker for a token the scanner could not classify.
     */
    public static final int PARSE_TYPE_UNKNOWN              = 205;
    public static final int PARSE_TYPE_UPDATE               = 206;
    public static final int PARSE_TYPE_USAGE                = 207;
    public static final int PARSE_TYPE_USER                 = 208;
    public static final int PARSE_TYPE_USING                = 209;
    public static final int PARSE_TYPE_VALUES               = 210;
    public static final int PARSE_TYPE_VARCHAR              = 211;
    public static final int PARSE_TYPE_VARYING              = 212;
    public static final int PARSE_TYPE_VIEW                 = 213;
    public static final int PARSE_TYPE_WHEN                 = 214;
    public static final int PARSE_TYPE_WHERE                = 215;
    public static final int PARSE_TYPE_WITH                 = 216;
    public static final int PARSE_TYPE_WORK                 = 217;
    public static final int PARSE_TYPE_WRITE                = 218;
    public static final int PARSE_TYPE_YEAR                 = 219;
    public static final int PARSE_TYPE_ZONE                 = 220;
    /**
     * From 221 on, the alphabetical order stops and each later word takes the next free number. A
     * new keyword therefore goes after the last value of its block; slotting it between existing
     * names would mean renumbering codes that other classes have already compiled in.
     */
    public static final int PARSE_TYPE_UPPER                = 221;
    public static final int PARSE_TYPE_LOWER                = 222;
    /**
     * GIGABYTE, KILOBYTE and MEGABYTE (223 to 225) are only token codes. The byte counts they name
     * are the PARSE_SIZE_ constants: 1024 for a kilobyte, 1024 × 1024 = 1048576 for a megabyte and
     * 1048576 × 1024 = 1073741824 for a gigabyte. The matching maximum multipliers give the same
     * total in every unit: 4194304 × 1024 = 4096 × 1048576 = 4 × 1073741824.
     */
    public static final int PARSE_TYPE_GIGABYTE             = 223;
    public static final int PARSE_TYPE_KILOBYTE             = 224;
    public static final int PARSE_TYPE_MEGABYTE             = 225;
    public static final int PARSE_TYPE_DATABASE             = 226;
    public static final int PARSE_TYPE_PASSWORD             = 227;
    public static final int PARSE_TYPE_METHOD               = 228;
    public static final int PARSE_TYPE_LEFT                 = 229;
    public static final int PARSE_TYPE_RIGHT                = 230;
    public static final int PARSE_TYPE_NAME                 = 231;
    public static final int PARSE_TYPE_PARAMETER            = 232;
    public static final int PARSE_TYPE_STYLE                = 233;
    public static final int PARSE_TYPE_RETURNS              = 234;
    public static final int PARSE_TYPE_INOUT                = 235;
    public static final int PARSE_TYPE_OUT                  = 236;
    public static final int PARSE_TYPE_SQL                  = 237;
    public static final int PARSE_TYPE_CONTAINS             = 238;
    public static final int PARSE_TYPE_READS                = 239;
    public static final int PARSE_TYPE_MODIFIES             = 240;
    public static final int PARSE_TYPE_DATA                 = 241;
    public static final int PARSE_TYPE_DETERMINISTIC        = 242;
    public static final int PARSE_TYPE_CURRENTDATABASE      = 243;
    public static final int PARSE_TYPE_CURRENTSCHEMA        = 244;
    public static final int PARSE_TYPE_CURRENTSESSION       = 245;
    public static final int PARSE_TYPE_JAVA                 = 246;
    public static final int PARSE_TYPE_LANGUAGE             = 247;
    public static final int PARSE_TYPE_SCALAR               = 248;
    public static final int PARSE_TYPE_SESSIONUSER          = 249;
    public static final int PARSE_TYPE_SNAPSHOT             = 250;
    /**
     * BIT (251) is the keyword, while BIT_STRING (601) is the kind of a bit-string literal. The
     * two codes lie in different ranges and cannot be confused by a numeric compare.
     */
    public static final int PARSE_TYPE_BIT                  = 251;
    public static final int PARSE_TYPE_DATALOG              = 252;
    public static final int PARSE_TYPE_PLANONLY             = 253;
    public static final int PARSE_TYPE_SYSDATE              = 254;
    public static final int PARSE_TYPE_SYSTIME              = 255;
    public static final int PARSE_TYPE_SYSTIMESTAMP         = 256;
    public static final int PARSE_TYPE_PUBLICATION          = 257;
    public static final int PARSE_TYPE_SUBSCRIPTION         = 258;
	public static final int PARSE_TYPE_PAGESIZE				= 259;
	public static final int PARSE_TYPE_LOB					= 260;
	/**
	 * INDEXONLY (261) ends the general keyword run. The synchronization keywords start their own
	 * block at 264, and no code between 261 and 264 is assigned.
	 */
	public static final int PARSE_TYPE_INDEXONLY			= 261;

	// SYNCHRONIZATION KEYWORDS STARTING WITH 264
	public static final int PARSE_TYPE_CURRENTLSN           = 264;
    /**
     * The synchronization keywords continue from CURRENTLSN (264) in steps of one. The later
     * additions from COUNTRY (274) to GETLASTLSN (277) extend the same block rather than starting
     * a new range.
     */
    public static final int PARSE_TYPE_LSNCURRENTID         = 265;
    public static final int PARSE_TYPE_LSNCURRENTOFFSET     = 266;
    public static final int PARSE_TYPE_LSNSKIPID            = 267;
    public static final int PARSE_TYPE_LSNSKIPOFFSET        = 268;
    public static final int PARSE_TYPE_LSNSTARTID           = 269;
    public static final int PARSE_TYPE_LSNSTARTOFFSET       = 270;
    public static final int PARSE_TYPE_UNISYNC              = 271;
    public static final int PARSE_TYPE_FILTERCOLUMN         = 272;
    public static final int PARSE_TYPE_FILTERROW            = 273;
    public static final int PARSE_TYPE_COUNTRY          	= 274;
    public static final int PARSE_TYPE_SIGNAL          		= 275;
    public static final int PARSE_TYPE_SQLSTATE         	= 276;
    /**
     * At 277, GETLASTLSN is the highest keyword code. A keyword added after it must stay below
     * 401, where the next block starts, or it would collide with a type-name code.
     */
    public static final int PARSE_TYPE_GETLASTLSN         	= 277;


    /**
     * A separate block from 401 holds type names kept out of the alphabetical list. VARCHAR2 (401)
     * is thus a different code from VARCHAR (211), and LONG (402) differs from LONGRAW (403). Code
     * that maps these onto standard types has to test each code on its own.
     */
    public static final int PARSE_TYPE_VARCHAR2             = 401;
    public static final int PARSE_TYPE_LONG                 = 402;
    public static final int PARSE_TYPE_LONGRAW              = 403;
    public static final int PARSE_TYPE_RAW                  = 404;
    public static final int PARSE_TYPE_TEXT                 = 405;
    public static final int PARSE_TYPE_IMAGE                = 406;
    public static final int PARSE_TYPE_TINYINT              = 407;
    public static final int PARSE_TYPE_VARBINARY            = 408;

    /**
     * Punctuation and operator tokens run from 501 to 530, in alphabetical order of name, with one
     * code per symbol or operator.
     */
    public static final int PARSE_TYPE_AMPERSAND            = 501;
    public static final int PARSE_TYPE_ASTERISK             = 502;
    public static final int PARSE_TYPE_CIRCUMFLEX           = 503;
    public static final int PARSE_TYPE_COLON                = 504;
    public static final int PARSE_TYPE_COMMA                = 505;
    public static final int PARSE_TYPE_CONCATENATE          = 506;
    public static final int PARSE_TYPE_DOUBLEQUOTE          = 507;
    /**
     * ENDOFSTATEMENT (508) is a code of its own, distinct from SEMICOLON (527). The end of a
     * statement and a written semicolon therefore reach the parser as different tokens.
     */
    public static final int PARSE_TYPE_ENDOFSTATEMENT       = 508;
    public static final int PARSE_TYPE_EQUAL                = 509;
    public static final int PARSE_TYPE_GREATERTHAN          = 510;
    /**
     * Two-character operators have codes of their own. To emit 511 for >= rather than GREATERTHAN
     * (510) followed by EQUAL (509), a scanner must read the character after '>' before it
     * decides; the same holds for LESSTHANOREQUAL (516) and NOTEQUAL (518).
     */
    public static final int PARSE_TYPE_GREATERTHANOREQUAL   = 511;
    public static final int PARSE_TYPE_LEFTBRACE            = 512;
    public static final int PARSE_TYPE_LEFTBRACKET          = 513;
    public static final int PARSE_TYPE_LEFTPAREN            = 514;
    public static final int PARSE_TYPE_LESSTHAN             = 515;
    public static final int PARSE_TYPE_LESSTHANOREQUAL      = 516;
    public static final int PARSE_TYPE_MINUSSIGN            = 517;
    public static final int PARSE_TYPE_NOTEQUAL             = 518;
    public static final int PARSE_TYPE_PERCENT              = 519;
    public static final int PARSE_TYPE_PERIOD               = 520;
    public static final int PARSE_TYPE_PLUSSIGN             = 521;
    public static final int PARSE_TYPE_QUESTIONMARK         = 522;
    public static final int PARSE_TYPE_QUOTE                = 523;
    public static final int PARSE_TYPE_RIGHTBRACE           = 524;
    public static final int PARSE_TYPE_RIGHTBRACKET         = 525;
    public static final int PARSE_TYPE_RIGHTPAREN           = 526;
    public static final int PARSE_TYPE_SEMICOLON            = 527;
    public static final int PARSE_TYPE_SOLIDUS              = 528;
    public static final int PARSE_TYPE_UNDERSCORE           = 529;
    public static final int PARSE_TYPE_VERTICALBAR          = 530;

    /**
     * Each literal kind has one code from 601 to 604: bit strings, binary strings, character
     * strings and numbers. The token code alone tells which kind of literal was read.
     */
    public static final int PARSE_TYPE_BIT_STRING           = 601;
    public static final int PARSE_TYPE_BINARY_STRING        = 602;
    public static final int PARSE_TYPE_STRING               = 603;
    public static final int PARSE_TYPE_NUMBER               = 604;

    /**
     * At 701, IDENTIFIER is the largest token code, and every token code stays below 1000. This
     * matters where a code is packed as the second part of statement × 1000 + code, as in 59 ×
     * 1000 + 701 = 59701. A code of 1000 or more would spill into the next statement's range and
     * let two different pairs give the same number.
     */
    public static final int PARSE_TYPE_IDENTIFIER           = 701;

    /**
     * This is the double-quote character as a char, used where the scanner compares characters. It
     * is unrelated to the token code PARSE_TYPE_DOUBLEQUOTE (507), which the scanner reports after
     * recognising the symbol.
     */
    public static final char PARSE_CHAR_DOUBLEQUOTE         = '\"';
    /**
     * Together with the next constant, this bounds a character range from 0 to 32 (the space)
     * inclusive. Taken as whitespace, that range covers tab (9), line feed (10), carriage return
     * (13) and every other control character below the space.
     */
    public static final char PARSE_CHAR_FIRSTWHITESPACE     = 0;
    public static final char PARSE_CHAR_LASTWHITESPACE      = ' ';
    /**
     * This is the single-quote character as a char, like PARSE_CHAR_DOUBLEQUOTE. It is unrelated
     * to the QUOTE token code 523.
     */
    public static final char PARSE_CHAR_SINGLEQUOTE         = '\'';


    /**
     * Quoted-string kinds use their own small numbers, 1 for double and 2 for single quotes. These
     * equal PARSE_TYPE_ABS and PARSE_TYPE_ACTION, so a quoting kind must only be compared with
     * another quoting kind, never with a token code.
     */
    public static final int PARSE_QUOTED_STRING_DOUBLE      = 1;
    public static final int PARSE_QUOTED_STRING_SINGLE      = 2;

    /**
     * Expected a positive integer
     */
    public static final String PARSE_ERROR_A_POSITIVE_INTEGER    = "a positive integer";

    /**
     * Expected an identifier
     */
    public static final String PARSE_ERROR_AN_IDENTIFER        = "an identifier";

    /**
     * Expected  a column or literal
     */
    public static final String PARSE_ERROR_COLUMN_OR_LITERAL    = "a column or literal";

    /**
     * Expected end of SQL command.
     */
    public static final String PARSE_ERROR_END_OF_SQL_COMMAND   = "end of SQL command";

    /**
     * Expecting BOTH/LEADING/TRAILING.
     */
    public static final String PARSE_ERROR_BOTH_LEADING_OR_TRAILING_EXPECTED  = "BOTH/LEADING/TRAILING";

    /**
     * Expecting an expression.
     */
    public static final String PARSE_ERROR_EXPRESSION_EXPECTED  = "an expression";

    /**
     * Expecting a scalar function or scalar expression.
     */
    public static final String PARSE_ERROR_AGGREGATE_FUNCTION  = "scalar function or expression";

    /**
     * Parse table name constant use for SELECT-Asterisk (select *)
     */
    public final static String PARSE_TYPE_ASTERISK_STRING       = "*";


    /**
     * Constants in data definitions
     */

    /** Max size of a short integer (size) */
    public static final int PARSE_MAXSIZE_SMALLINT              = 5;
    /** Max size of an integer (size) */
    public static final int PARSE_MAXSIZE_INTEGER               = 10;
    /** Max size of a  decimal (size) */
    public static final int PARSE_MAXSIZE_DECIMAL               = 38;
    /** Max size of a  numeric (size) */
    public static final int PARSE_MAXSIZE_NUMERIC               = 38;
    /** Max size of a real (size) */
    public static final int PARSE_MAXSIZE_REAL                  = 64;
    /** Max size of a float (size) */
    public static final int PARSE_MAXSIZE_FLOAT                 = 64;
    /** Max size of a double precision (size) */
    public static final int PARSE_MAXSIZE_DOUBLEPRECISION       = 64;
    /** Max size of a boolean type */
    public static final int PARSE_MAXSIZE_BOOLEAN               = 1;
    /** Max size of a date type */
    public static final int PARSE_MAXSIZE_DATE                  = 10;
    /** Max size of a time type */
    public static final int PARSE_MAXSIZE_TIME                  = 15;
    /** Max size of a time with zone (tz) type */
    public static final int PARSE_MAXSIZE_TIMEWZONE             = 21;
    /** Max size of a timestamp type */
    public static final int PARSE_MAXSIZE_TIMESTAMP             = 26;
    /** Max size of a timestamp with TimeZone (tz) type */
    public static final int PARSE_MAXSIZE_TIMESTAMPWZONE        = 31;


    /**
     * Default scale for integer
     */
    public static final int    PARSE_DEFAULT_INTEGER_SCALE      = 0;
    /**
     * Default scale for float
     */
    public static final int    PARSE_DEFAULT_FLOAT_SCALE        = 32;
    /**
     * Default scale for double
     */
    public static final int    PARSE_DEFAULT_DOUBLE_SCALE       = 32;
    /**
     * Default scale for real
     */
    public static final int    PARSE_DEFAULT_REAL_SCALE         = 32;

    /**
     * Default length for character,character varying, varchar
     */
    public static final int      PARSE_DEFAULT_LENGTH           = 1;


     /**
      * Constants in data definitions
      */

    /** Size of a kilobyte  */
    public static final int PARSE_SIZE_KILOBYTE                 = 1024;

    /** Max multiplier of a kilobyte  */
    public static final int PARSE_MAXMULT_KILOBYTE              = 4194304;

    /** Size of a megabyte  */
    public static final int PARSE_SIZE_MEGABYTE                 = (PARSE_SIZE_KILOBYTE * PARSE_SIZE_KILOBYTE);

    /** Max multiplier of a megabyte  */
    public static final int PARSE_MAXMULT_MEGABYTE              = 4096;

    /** Size of a gigabyte  */
    public static final int PARSE_SIZE_GIGABYTE                 = (PARSE_SIZE_MEGABYTE * PARSE_SIZE_KILOBYTE);

     /** Max multiplier of a gigabyte  */
    public static final int PARSE_MAXMULT_GIGABYTE              = 4;

    /**
     * A size named after its own value. Like every int here it is inlined where used, so a
     * different number would leave the name wrong in each class that reads it.
     */
    public static final int PARSE_SIZE_240                      = 240;

    /**
     * 255 is 2^8 − 1. The constant names that number directly, and any check written against it
     * depends on the exact value.
     */
    public static final int PARSE_SIZE_255                      = 255;

    /**
     * 65535 is 2^16 − 1, held here under a name that repeats the number itself.
     */
    public static final int PARSE_SIZE_65535                    = 65535;


    /**
     * Join types
     */
    public static final int JOIN_TYPE_CROSS                         = 1;
    /**
     * Join kinds count from 1 in their own sequence, apart from the token codes. JOIN_TYPE_INNER
     * (2) equals PARSE_TYPE_ACTION, so comparing a join kind with a token code would give false
     * matches.
     */
    public static final int JOIN_TYPE_INNER                         = 2;
    /**
     * OLD_STYLE (3) belongs to the same 1 to 6 join sequence. Code that switches on join kinds
     * needs a case for it alongside the cross, inner and outer joins.
     */
    public static final int JOIN_TYPE_OLD_STYLE						= 3;
    public static final int JOIN_TYPE_LEFT_OUTER					= 4;
    public static final int JOIN_TYPE_RIGHT_OUTER					= 5;
    /**
     * The three outer joins take 4, 5 and 6. A new join kind would take 7, which keeps every join
     * value distinct.
     */
    public static final int JOIN_TYPE_FULL_OUTER					= 6;
}
