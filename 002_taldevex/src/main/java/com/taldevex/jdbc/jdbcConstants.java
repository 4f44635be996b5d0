/*
 * Holds fixed answers for database metadata queries, size limits, URL tokens and internal flag
 * codes as compile-time constants, so any class that implements or names this interface reads them
 * without instances or shared mutable state. jdbcDriver returns majorVersion and minorVersion from
 * getMajorVersion and getMinorVersion, and matches the third URL part against EMBEDDED_TOKEN and
 * SERVER_TOKEN in acceptsURL and normalizeUrl. Several groups repeat standard java.sql values,
 * while the STMT_ and RS_ groups are separate bit codes whose numbers mean something else. Java
 * inlines such constants into the classes that use them, so changing one requires recompiling
 * those classes too.
 */
package com.taldevex.jdbc;

/**
* Constants used for the database metadata APIs.
*/
public interface jdbcConstants
{
    // results returned by isXXXX boolean method calls
        static final boolean isAutoIncrement = false;
        /**
         * As constants these cannot vary from column to column; isReadOnly and isWritable are kept
         * opposite so the two answers never contradict each other.
         */
        static final boolean isCaseSensitive = true;
        static final boolean isSearchable = true;
        static final boolean isCurrency = false;
        static final boolean isSigned = true;
        static final boolean isReadOnly = false;
        static final boolean isWritable = true;

    // Report low but don't sort the NULLS
        static final boolean nullsAreSortedHigh = false;
        /**
         * Only one of the four null-ordering flags is true, since JDBC treats them as
         * alternatives: nulls sort below every value, so they come first in ascending order and
         * last in descending order.
         */
        static final boolean nullsAreSortedLow = true;
        static final boolean nullsAreSortedAtStart = false;
        static final boolean nullsAreSortedAtEnd = false;

    // Local file usage
        static final boolean usesLocalFiles = false;
        static final boolean usesLocalFilePerTable = false;

	// Case handling
	        static final boolean supportsMixedCaseIdentifiers = false;
	        /**
	         * Unquoted identifiers are folded to upper case, so a table created as orders is
	         * reported as ORDERS.
	         */
	        static final boolean storesUpperCaseIdentifiers = true;
	        static final boolean storesLowerCaseIdentifiers = false;
	        static final boolean storesMixedCaseIdentifiers = false;
	        /**
	         * Quoted identifiers keep their case as written, so "Orders" and "ORDERS" are treated
	         * as different names.
	         */
	        static final boolean supportsMixedCaseQuotedIdentifiers = true;
	        static final boolean storesUpperCaseQuotedIdentifiers = false;
	        static final boolean storesLowerCaseQuotedIdentifiers = false;
	        static final boolean storesMixedCaseQuotedIdentifiers = true;

    // Alter table characteristics
        static final boolean supportsAlterTableWithAddColumn = true;
        static final boolean supportsAlterTableWithDropColumn = true;

    // Not well defined characteristics
        static final boolean supportsColumnAliasing = true;
        /**
         * Combining NULL with a non-null value, for example by concatenation, yields NULL.
         */
        static final boolean nullPlusNonNullIsNull = true;
        static final boolean supportsConvert = false;
        static final boolean supportsTableCorrelationNames = true;
        static final boolean supportsDifferentTableCorrelationNames = true;
        static final boolean supportsExpressionsInOrderBy = true;
        static final boolean supportsOrderByUnrelated = true;
        static final boolean supportsGroupBy = true;
        static final boolean supportsGroupByUnrelated = false;
        static final boolean supportsGroupByBeyondSelect = true;
        static final boolean supportsLikeEscapeClause = true;
        static final boolean supportsMultipleResultSets = true;
        static final boolean supportsMultipleTransactions = true; 
        static final boolean supportsNonNullableColumns = true;
        static final boolean supportsMinimumSQLGrammar = true;
        static final boolean supportsCoreSQLGrammar = true;
        static final boolean supportsExtendedSQLGrammar = true;
        static final boolean supportsANSI92EntryLevelSQL = true;
        static final boolean supportsANSI92IntermediateSQL = true;
        static final boolean supportsANSI92FullSQL = false;
        static final boolean supportsIntegrityEnhancementFacility = true;
        static final boolean supportsOuterJoins = true;
        /**
         * Left and right outer joins are reported, full outer joins are not, which is why the
         * limited form is true while the full form is false.
         */
        static final boolean supportsFullOuterJoins = false;
        static final boolean supportsLimitedOuterJoins = true;

    // Catalog details
        static final boolean isCatalogAtStart = true;
        /**
         * Schema qualifiers are accepted in data manipulation, procedure calls and table
         * definitions but not in index or privilege definitions; no statement kind accepts a
         * catalog qualifier.
         */
        static final boolean supportsSchemasInDataManipulation = true;
        static final boolean supportsSchemasInProcedureCalls = true;
        static final boolean supportsSchemasInTableDefinitions = true;
        static final boolean supportsSchemasInIndexDefinitions = false;
        static final boolean supportsSchemasInPrivilegeDefinitions = false;
        static final boolean supportsCatalogsInDataManipulation = false;
        static final boolean supportsCatalogsInProcedureCalls = false;
        static final boolean supportsCatalogsInTableDefinitions = false;
        static final boolean supportsCatalogsInIndexDefinitions = false;
        static final boolean supportsCatalogsInPrivilegeDefinitions = false;

    // Miscellaneous capabilities
        static final boolean supportsPositionedDelete = false;
        static final boolean supportsPositionedUpdate = false;
        static final boolean supportsSavepoints = true;
        static final boolean supportsSelectForUpdate = true;
        static final boolean supportsStoredProcedures = true;
        static final boolean supportsSubqueriesInComparisons = true;
        static final boolean supportsSubqueriesInExists = false;
        static final boolean supportsSubqueriesInIns = true;
        static final boolean supportsSubqueriesInQuantifieds = false;
        static final boolean supportsCorrelatedSubqueries = true;
        static final boolean supportsUnion = true;
        static final boolean supportsUnionAll = true;
        /**
         * Cursors close at commit and rollback while the statements that produced them stay open
         * and can be executed again.
         */
        static final boolean supportsOpenCursorsAcrossCommit = false;
        static final boolean supportsOpenCursorsAcrossRollback = false;
        static final boolean supportsOpenStatementsAcrossCommit = true;
        static final boolean supportsOpenStatementsAcrossRollback = true;
        static final boolean doesMaxRowSizeIncludeBlobs = true;
        static final boolean supportsTransactions = true;
        /**
         * Exactly one of the two transaction-scope flags is true: DDL and DML share a transaction,
         * and DDL neither forces a commit nor is ignored.
         */
        static final boolean supportsDataDefinitionAndDataManipulationTransactions = true;
        static final boolean supportsDataManipulationTransactionsOnly = false;
        static final boolean dataDefinitionCausesTransactionCommit = false;
        static final boolean dataDefinitionIgnoredInTransactions = false;
        static final boolean supportsNamedParameters = false;
        static final boolean supportsMultipleOpenResults = false;
        static final boolean supports_HOLD_CURSORS_OVER_COMMIT = true;
        static final boolean supports_CLOSE_CURSORS_AT_COMMIT = true;
        static final boolean supportsStatementPooling = false;
        
    // Values for limitation constants
        static final int maxFieldSize = 0;
        /**
         * Zero follows the JDBC convention of no limit or unknown, here for field size, row count
         * and the query timeout in seconds.
         */
        static final int maxRows = 0;
        static final int defaultSQLTimeout = 0;
        
        /**
         * getMajorVersion and getMinorVersion return these two, so the driver reports 5.3.
         */
        static final int majorVersion = 5;
        static final int minorVersion = 3;
        /**
         * The driver reports itself as implementing JDBC 3.0.
         */
        static final int jdbcMajorVersion = 3;
        static final int jdbcMinorVersion = 0;
        static final boolean isFullyCompliant = true;
        /**
         * Equals DatabaseMetaData.sqlStateSQL99, so SQLSTATE codes are declared to follow SQL:1999
         * rather than the X/Open value 1.
         */
        static final int sqlStateSQL99 = 2;


    // Internal use flags
        static final int HOLD_CURSORS_OVER_COMMIT = 1;
        /**
         * These match ResultSet.HOLD_CURSORS_OVER_COMMIT and ResultSet.CLOSE_CURSORS_AT_COMMIT,
         * unlike the STMT_ holdability bits 0x200 and 0x100.
         */
        static final int CLOSE_CURSORS_AT_COMMIT = 2;

    /**
     * These repeat the java.sql.ResultSet type, concurrency and fetch-direction values, so they
     * compare directly with arguments passed through the standard API.
     */
    static final int TYPE_FORWARD_ONLY  = 1003;
    static final int TYPE_SCROLL_INSENSITIVE = 1004;
    static final int TYPE_SCROLL_SENSITIVE = 1005;
    static final int CONCUR_READ_ONLY = 1007;
    static final int CONCUR_UPDATABLE = 1008;
    static final int FETCH_FORWARD = 1000;
    static final int FETCH_REVERSE = 1001;
    static final int FETCH_UNKNOWN = 1002;

    static final int maxSizeVarBinary = 4096;
        static final int maxBinaryLiteralLength = 65536;
        static final int maxCharLiteralLength = 65536;
        static final int maxColumnNameLength = 128;
        /**
         * Every zero in this block means no limit or unknown; name lengths are capped at 128
         * characters, and literals and statements at 65536, which is 64 * 1024.
         */
        static final int maxColumnsInGroupBy = 0;
        static final int maxColumnsInIndex = 0;
        static final int maxColumnsInOrderBy = 0;
        static final int maxColumnsInSelect = 0;
        static final int maxColumnsInTable = 0;
        static final int maxConnections = 0;
        static final int maxCursorNameLength = 0;
        static final int maxIndexLength = 0;
        static final int maxSchemaNameLength = 128;
        static final int maxProcedureNameLength = 128;
        static final int maxCatalogNameLength = 128;
        static final int maxRowSize = 0;
        static final int maxStatementLength = 65536;
        static final int maxStatements = 0;
        static final int maxTableNameLength = 128;
        static final int maxTablesInSelect = 0;
        static final int maxUserNameLength = 128;

    // Database Product String
        static final String DATABASE_PRODUCT_NAME = "PointBase";
        /**
         * The version string begins with the same 5.3 as majorVersion and minorVersion, so editing
         * one side alone makes the numeric and textual versions disagree.
         */
        static final String PRODUCT_VERSION = "5.3 ECF build 307";

    // Driver String
        static final String DRIVER_NAME = "PointBase JDBC Driver";

    // A comma delimited list of keywords
        static final String SQL_KEYWORDS = "";

    // A comma delimited list of numeric functions
        static final String NUMERIC_FUNCTIONS = "+,-,*,/";

    // A comma delimited list of string functions
        static final String STRING_FUNCTIONS = "SUBSTRING,LENGTH,UPPER,LOWER,TRIM,POSITION";

    // A comma delimited list of system functions
        static final String SYSTEM_FUNCTIONS = 
	    "SYSDATE,USERID,CURRENT_SCHEMA," +
	    "CURRENT_SESSION,CURRENT_USER,CURRENT_TRANSACTION,CURRENT_PATH";

    // A comma delimited list of date time functions
        static final String TIMEDATE_FUNCTIONS = "CURRENT_DATE,CURRENT_TIMESTAMP,CURRENT_TIME";

    // Quote String
        static final String IDENTIFIER_QUOTE_STRING = "\"";
        /**
         * The Java literal is one backslash, the character placed before % or _ to match them
         * literally in metadata search patterns.
         */
        static final String SEARCH_ESCAPE_STRING = "\\";
        /**
         * Characters allowed in unquoted names beyond letters, digits and underscore.
         */
        static final String EXTRA_NAME_CHARACTERS = "#@$";
        static final String SCHEMA_TERM = "SCHEMA";
        static final String PROCUEDURE_TERM = "PROCEDURE";
        static final String CATALOG_TERM = "CATALOG";
        static final String CATALOG_SEPARATOR = ".";

    // Embedded token string
        static final String EMBEDDED_TOKEN = "embedded";
        /**
         * acceptsURL splits with ':' returned as tokens, so "jdbc:pointbase:server" is accepted
         * only when nothing follows the scheme, while "jdbc:pointbase:embedded" is accepted only
         * when at least one more token follows it.
         */
        static final String SERVER_TOKEN = "server";

    // ResultSet types
        static final int STMT_TYPE_FORWARD_ONLY         = 0x1;
        /**
         * Type, concurrency and holdability sit in separate hex digits, so one of each can be ORed
         * into one int and recovered by masking: forward-only, read-only and hold-over-commit give
         * 0x1 | 0x10 | 0x200 = 0x211.
         */
        static final int STMT_TYPE_SCROLL_INSENSITIVE   = 0x2;
        static final int STMT_TYPE_SCROLL_SENSITIVE     = 0x4;

    // ResultSet concurrencies
        static final int STMT_CONCUR_READ_ONLY          = 0x10;
        static final int STMT_CONCUR_UPDATABLE          = 0x20;

    // ResultSet holdability
        static final int STMT_CLOSE_CURSORS_AT_COMMIT   = 0x100;
        static final int STMT_HOLD_CURSORS_OVER_COMMIT  = 0x200;

    // Internal result set fetch direction constants
        static final int RS_FETCH_FORWARD = 0x1;
        /**
         * Single-bit codes, unlike the standard FETCH_ values 1000 to 1002.
         */
        static final int RS_FETCH_REVERSE = 0x2;
        static final int RS_FETCH_UNKNOWN = 0x4;

        static final int RS_LAST_ROW            = Integer.MAX_VALUE;
        /**
         * Negating Integer.MAX_VALUE gives -2147483647, one above Integer.MIN_VALUE, so the
         * negation cannot overflow.
         */
        static final int RS_AFTER_LAST_ROW      = (-RS_LAST_ROW);
        /**
         * Rows are numbered from 1, leaving 0 free to mean the position before the first row.
         */
        static final int RS_FIRST_ROW           = 0x1;
        static final int RS_BEFORE_FIRST_ROW    = 0x0;

    // Key used for the initial key exchange
        static final String INITIAL_KEY_EXCHANGE = "<INITIAL_KEY_EXCHANGE>";

    // Commands
        static final int COMMAND_SHUTDOWN       = -1000;
        static final int COMMAND_SHUTDOWN_FORCE = -1001;
        static final int COMMAND_SHUTDOWN_POOL  = -1002;

    // BLOB/CLOB type codes
        static final int JDBC20_BLOB = 2004;
        /**
         * These equal java.sql.Types.BLOB and java.sql.Types.CLOB.
         */
        static final int JDBC20_CLOB = 2005;

    static final String EMERGENCY = "zero";
    static final String ENCRYPTION_AVAILABLE = "one";
    static final String ENCRYPTION_NOT_AVAILABLE = "two";
    static final String APICACHE_AVAILABLE = "three";
    static final String UNISYNC_AVAILABLE = "four";
    static final String TRIGGER_AVAILABLE = "five";
    static final String SHUTDOWN_AVAILABLE = "six";
    static final String SET_ASSIGN_AVAILABLE = "seven";

    // XA Transaction states.
    static final int XA_STATE_INVALID                             = -1;
    /**
     * At -1, the invalid state lies below the 0 to 5 run of real states and cannot collide with
     * any of them.
     */
    static final int XA_STATE_XID_NON_EXISTENT                    = 0;
    static final int XA_STATE_XID_NOT_ASSOCIATED                  = 1;
    static final int XA_STATE_XID_ASSOCIATED                      = 2;
    static final int XA_STATE_XID_PREPARED                        = 3;
    static final int XA_STATE_XID_ROLLBACK_ONLY                   = 4;
    static final int XA_STATE_XID_HEURISTICALLY_COMPLETE          = 5;
    /**
     * Operation codes run 0 to 9 without gaps and reuse numbers from the XA_STATE_ codes, for
     * example 2 is both XA_STATE_XID_ASSOCIATED and XA_RESOURCE_START_TMRESUME, so only context
     * tells the two sets apart.
     */
    static final int XA_RESOURCE_START_TMNOFLAGS                  = 0;
    static final int XA_RESOURCE_START_TMJOIN                     = 1;
    static final int XA_RESOURCE_START_TMRESUME                   = 2;
    static final int XA_RESOURCE_END_TMSUCCESS                    = 3;
    static final int XA_RESOURCE_END_TMFAIL                       = 4;
    static final int XA_RESOURCE_END_TMSUSPEND                    = 5;
    static final int XA_RESOURCE_PREPARE                          = 6;
    static final int XA_RESOURCE_COMMIT_ONEPHASE                  = 7;
    static final int XA_RESOURCE_COMMIT_TWOPHASE                  = 8;
    static final int XA_RESOURCE_ROLLBACK                         = 9;
    static final int XA_RESOURCE_RECOVER_XID_SIZE                 = 25;

    // Database flags.
    static final int DB_FLAG_OLD = 0;
    static final int DB_FLAG_NEW = 1;
    static final int DB_FLAG_FORCE = 2;

    // JDBC3.0
    static final int RETURN_GENERATED_KEYS = 1;
    /**
     * These equal Statement.RETURN_GENERATED_KEYS and Statement.NO_GENERATED_KEYS.
     */
    static final int NO_GENERATED_KEYS = 2;
}
