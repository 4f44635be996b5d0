/*
 * Holds the fixed values of this JDBC layer as compile-time constants in one interface. These
 * include capability flags and size limits shaped like java.sql.DatabaseMetaData answers, product
 * and driver strings, ResultSet and Statement option codes, internal bit flags and cursor
 * positions, command and feature codes, and XA state and operation numbers. Nothing is computed:
 * every field is a literal, so the compiler copies each primitive or String value into the classes
 * that read it. A changed value therefore reaches other classes only after they are recompiled
 * too.
 */
package com.taldevex.jdbc;

/**
 * Fields of an interface are implicitly public, static and final, so the modifiers repeated on
 * each line add nothing. A class that implements this interface can use the names without
 * qualifying them.
 */
public interface jdbcConstants
{
    public static final boolean isAutoIncrement = false;
    public static final boolean isCaseSensitive = true;
    public static final boolean isSearchable = true;
    public static final boolean isCurrency = false;
    public static final boolean isSigned = true;
    public static final boolean isReadOnly = false;
    public static final boolean isWritable = true;
    /**
     * Of the four null-ordering flags, only nullsAreSortedLow is true. They describe mutually
     * exclusive orderings, so edit them together and keep exactly one true.
     */
    public static final boolean nullsAreSortedHigh = false;
    public static final boolean nullsAreSortedLow = true;
    public static final boolean nullsAreSortedAtStart = false;
    public static final boolean nullsAreSortedAtEnd = false;
    public static final boolean usesLocalFiles = false;
    public static final boolean usesLocalFilePerTable = false;
    /**
     * Unquoted identifiers are reported as folded to upper case, while quoted identifiers keep
     * mixed case. In each group, exactly one of the three stores flags is true, and
     * IDENTIFIER_QUOTE_STRING below gives the character that switches from one group to the other.
     */
    public static final boolean supportsMixedCaseIdentifiers = false;
    public static final boolean storesUpperCaseIdentifiers = true;
    public static final boolean storesLowerCaseIdentifiers = false;
    public static final boolean storesMixedCaseIdentifiers = false;
    public static final boolean supportsMixedCaseQuotedIdentifiers = true;
    public static final boolean storesUpperCaseQuotedIdentifiers = false;
    public static final boolean storesLowerCaseQuotedIdentifiers = false;
    public static final boolean storesMixedCaseQuotedIdentifiers = true;
    public static final boolean supportsAlterTableWithAddColumn = true;
    public static final boolean supportsAlterTableWithDropColumn = true;
    public static final boolean supportsColumnAliasing = true;
    public static final boolean nullPlusNonNullIsNull = true;
    public static final boolean supportsConvert = false;
    public static final boolean supportsTableCorrelationNames = true;
    public static final boolean supportsDifferentTableCorrelationNames = true;
    public static final boolean supportsExpressionsInOrderBy = true;
    public static final boolean supportsOrderByUnrelated = true;
    public static final boolean supportsGroupBy = true;
    public static final boolean supportsGroupByUnrelated = false;
    public static final boolean supportsGroupByBeyondSelect = true;
    public static final boolean supportsLikeEscapeClause = true;
    public static final boolean supportsMultipleResultSets = true;
    public static final boolean supportsMultipleTransactions = true;
    public static final boolean supportsNonNullableColumns = true;
    public static final boolean supportsMinimumSQLGrammar = true;
    public static final boolean supportsCoreSQLGrammar = true;
    public static final boolean supportsExtendedSQLGrammar = true;
    public static final boolean supportsANSI92EntryLevelSQL = true;
    public static final boolean supportsANSI92IntermediateSQL = true;
    /**
     * Entry and intermediate ANSI92 levels are true and full is false, so the flags step down in
     * order.
     */
    public static final boolean supportsANSI92FullSQL = false;
    public static final boolean supportsIntegrityEnhancementFacility = true;
    public static final boolean supportsOuterJoins = true;
    public static final boolean supportsFullOuterJoins = false;
    public static final boolean supportsLimitedOuterJoins = true;
    public static final boolean isCatalogAtStart = true;
    public static final boolean supportsSchemasInDataManipulation = true;
    public static final boolean supportsSchemasInProcedureCalls = true;
    public static final boolean supportsSchemasInTableDefinitions = true;
    public static final boolean supportsSchemasInIndexDefinitions = false;
    public static final boolean supportsSchemasInPrivilegeDefinitions = false;
    public static final boolean supportsCatalogsInDataManipulation = false;
    public static final boolean supportsCatalogsInProcedureCalls = false;
    public static final boolean supportsCatalogsInTableDefinitions = false;
    public static final boolean supportsCatalogsInIndexDefinitions = false;
    public static final boolean supportsCatalogsInPrivilegeDefinitions = false;
    public static final boolean supportsPositionedDelete = false;
    public static final boolean supportsPositionedUpdate = false;
    public static final boolean supportsSavepoints = false;
    public static final boolean supportsSelectForUpdate = false;
    public static final boolean supportsStoredProcedures = true;
    public static final boolean supportsSubqueriesInComparisons = true;
    public static final boolean supportsSubqueriesInExists = false;
    public static final boolean supportsSubqueriesInIns = true;
    public static final boolean supportsSubqueriesInQuantifieds = false;
    public static final boolean supportsCorrelatedSubqueries = false;
    public static final boolean supportsUnion = false;
    public static final boolean supportsUnionAll = true;
    public static final boolean supportsOpenCursorsAcrossCommit = false;
    public static final boolean supportsOpenCursorsAcrossRollback = false;
    public static final boolean supportsOpenStatementsAcrossCommit = true;
    public static final boolean supportsOpenStatementsAcrossRollback = true;
    public static final boolean doesMaxRowSizeIncludeBlobs = true;
    /**
     * supportsDataDefinitionAndDataManipulationTransactions is true, while the three alternatives
     * are all false: DML-only transactions, DDL forcing a commit, and DDL being ignored. Together
     * they describe one behavior, so change them as a set.
     */
    public static final boolean supportsTransactions = true;
    public static final boolean supportsDataDefinitionAndDataManipulationTransactions = true;
    public static final boolean supportsDataManipulationTransactionsOnly = false;
    public static final boolean dataDefinitionCausesTransactionCommit = false;
    public static final boolean dataDefinitionIgnoredInTransactions = false;
    public static final boolean supportsNamedParameters = false;
    public static final boolean supportsMultipleOpenResults = false;
    /**
     * These two booleans pair with the HOLD_CURSORS_OVER_COMMIT and CLOSE_CURSORS_AT_COMMIT int
     * codes further down.
     */
    public static final boolean supports_HOLD_CURSORS_OVER_COMMIT = true;
    public static final boolean supports_CLOSE_CURSORS_AT_COMMIT = true;
    public static final boolean supportsStatementPooling = false;
    /**
     * For the like-named java.sql.Statement settings, 0 means no limit, which is how maxFieldSize
     * and defaultSQLTimeout read.
     */
    public static final int maxFieldSize = 0;
    public static final int maxRows = 34;
    public static final int defaultSQLTimeout = 0;
    /**
     * Read by jdbcDriver.getMajorVersion and getMinorVersion and by the metadata of both drivers.
     */
    public static final int majorVersion = 4;
    public static final int minorVersion = 5;
    /**
     * This is the JDBC specification level, 3.0, kept apart from majorVersion and minorVersion,
     * which match the leading "4.5" of PRODUCT_VERSION.
     */
    public static final int jdbcMajorVersion = 3;
    public static final int jdbcMinorVersion = 0;
    public static final boolean isFullyCompliant = true;
    /**
     * Same value as java.sql.DatabaseMetaData.sqlStateSQL99.
     */
    public static final int sqlStateSQL99 = 2;
    /**
     * These equal the ResultSet holdability constants 1 and 2. The TYPE_, CONCUR_ and FETCH_ codes
     * below likewise equal the java.sql.ResultSet values, so they compare directly with arguments
     * passed to standard JDBC methods.
     */
    public static final int HOLD_CURSORS_OVER_COMMIT = 1;
    public static final int CLOSE_CURSORS_AT_COMMIT = 2;
    public static final int TYPE_FORWARD_ONLY = 1003;
    public static final int TYPE_SCROLL_INSENSITIVE = 1004;
    public static final int TYPE_SCROLL_SENSITIVE = 1005;
    public static final int CONCUR_READ_ONLY = 1007;
    public static final int CONCUR_UPDATABLE = 1008;
    public static final int FETCH_FORWARD = 1000;
    public static final int FETCH_REVERSE = 1001;
    public static final int FETCH_UNKNOWN = 1002;
    /**
     * The two VAR sizes share 4096, while the literal and statement lengths share 65536, which is
     * 2 to the 16th.
     */
    public static final int maxSizeVarChar = 4096;
    public static final int maxSizeVarBinary = 4096;
    public static final int maxBinaryLiteralLength = 65536;
    public static final int maxCharLiteralLength = 65536;
    public static final int maxColumnNameLength = 128;
    /**
     * In the DatabaseMetaData getMax methods, 0 means no limit or an unknown limit, which is how
     * the zeros in this block read. Every name-length limit that is set is 128.
     */
    public static final int maxColumnsInGroupBy = 0;
    public static final int maxColumnsInIndex = 0;
    public static final int maxColumnsInOrderBy = 0;
    public static final int maxColumnsInSelect = 0;
    public static final int maxColumnsInTable = 0;
    public static final int maxConnections = 0;
    public static final int maxCursorNameLength = 0;
    public static final int maxIndexLength = 0;
    public static final int maxSchemaNameLength = 128;
    public static final int maxProcedureNameLength = 128;
    public static final int maxCatalogNameLength = 128;
    public static final int maxRowSize = 0;
    public static final int maxStatementLength = 65536;
    public static final int maxStatements = 0;
    public static final int maxTableNameLength = 128;
    public static final int maxTablesInSelect = 0;
    public static final int maxUserNameLength = 128;
    /**
     * PRODUCT_VERSION starts with "4.5", which matches majorVersion and minorVersion, so change
     * them together.
     */
    public static final String DATABASE_PRODUCT_NAME = "PointBase";
    public static final String PRODUCT_VERSION = "4.5 RE build 219";
    public static final String DRIVER_NAME = "PointBase JDBC Driver";
    public static final String SQL_KEYWORDS = "";
    /**
     * The function lists are comma-separated with no spaces, the format of the DatabaseMetaData
     * getNumericFunctions family.
     */
    public static final String NUMERIC_FUNCTIONS = "+,-,*,/";
    public static final String STRING_FUNCTIONS = "SUBSTRING,LENGTH,UPPER,LOWER,TRIM,POSITION";
    public static final String SYSTEM_FUNCTIONS = "SYSDATE,USERID,CURRENT_SCHEMA,CURRENT_SESSION,CURRENT_USER,CURRENT_TRANSACTION,CURRENT_PATH";
    public static final String TIMEDATE_FUNCTIONS = "CURRENT_DATE,CURRENT_TIMESTAMP,CURRENT_TIME";
    /**
     * The doubled characters are Java escapes: the quote string is one double-quote character and
     * the search escape is one backslash. EXTRA_NAME_CHARACTERS lists three characters allowed in
     * unquoted names beyond letters, digits and underscore.
     */
    public static final String IDENTIFIER_QUOTE_STRING = "\"";
    public static final String SEARCH_ESCAPE_STRING = "\\";
    public static final String EXTRA_NAME_CHARACTERS = "#@$";
    public static final String SCHEMA_TERM = "SCHEMA";
    public static final String PROCUEDURE_TERM = "PROCEDURE";
    public static final String CATALOG_TERM = "CATALOG";
    public static final String CATALOG_SEPARATOR = ".";
    /**
     * Same text as the URL segment jdbcEmbeddedDriver matches, though that class writes the
     * literal itself.
     */
    public static final String EMBEDDED_TOKEN = "embedded";
    public static final String SERVER_TOKEN = "server";
    /**
     * The STMT_ codes are distinct single bits, so one int can carry a type, a concurrency and a
     * holdability at once. For example, STMT_TYPE_FORWARD_ONLY | STMT_CONCUR_READ_ONLY = 1 | 16 =
     * 17, and each part is tested with a bitwise AND. They differ from the JDBC codes above (1003
     * to 1008, and 1 and 2), so the two sets must not be mixed.
     */
    public static final int STMT_TYPE_FORWARD_ONLY = 1;
    public static final int STMT_TYPE_SCROLL_INSENSITIVE = 2;
    public static final int STMT_TYPE_SCROLL_SENSITIVE = 4;
    public static final int STMT_CONCUR_READ_ONLY = 16;
    public static final int STMT_CONCUR_UPDATABLE = 32;
    public static final int STMT_CLOSE_CURSORS_AT_COMMIT = 256;
    public static final int STMT_HOLD_CURSORS_OVER_COMMIT = 512;
    /**
     * These are also single bits (1, 2, 4), unlike the FETCH_ codes 1000 to 1002.
     */
    public static final int RS_FETCH_FORWARD = 1;
    public static final int RS_FETCH_REVERSE = 2;
    public static final int RS_FETCH_UNKNOWN = 4;
    /**
     * RS_LAST_ROW is Integer.MAX_VALUE, 2147483647, and RS_AFTER_LAST_ROW is its negation, one
     * above Integer.MIN_VALUE. With 0 and 1 below, the four position markers are all distinct.
     */
    public static final int RS_LAST_ROW = 0x7fffffff;
    public static final int RS_AFTER_LAST_ROW = -2147483647;
    public static final int RS_FIRST_ROW = 1;
    public static final int RS_BEFORE_FIRST_ROW = 0;
    public static final String INITIAL_KEY_EXCHANGE = "KEY_EXCHANGE_PLACEHOLDER";
    /**
     * Three consecutive negative codes, each distinct.
     */
    public static final int COMMAND_SHUTDOWN = -1000;
    public static final int COMMAND_SHUTDOWN_FORCE = -1001;
    public static final int COMMAND_SHUTDOWN_POOL = -1002;
    /**
     * Equal to java.sql.Types.BLOB (2004) and java.sql.Types.CLOB (2005).
     */
    public static final int JDBC20_BLOB = 2004;
    public static final int JDBC20_CLOB = 2005;
    /**
     * Seven distinct strings, so any two can be told apart with equals.
     */
    public static final String ENCRYPTION_AVAILABLE = "one";
    public static final String ENCRYPTION_NOT_AVAILABLE = "two";
    public static final String APICACHE_AVAILABLE = "three";
    public static final String UNISYNC_AVAILABLE = "four";
    public static final String TRIGGER_AVAILABLE = "five";
    public static final String SHUTDOWN_AVAILABLE = "six";
    public static final String SET_ASSIGN_AVAILABLE = "seven";
    /**
     * State codes run from -1 to 5 without gaps. The XA_RESOURCE_ codes run from 0 to 9, one for
     * each variant: three for start, three for end, one for prepare, two for commit and one for
     * rollback.
     */
    public static final int XA_STATE_INVALID = -1;
    public static final int XA_STATE_XID_NON_EXISTENT = 0;
    public static final int XA_STATE_XID_NOT_ASSOCIATED = 1;
    public static final int XA_STATE_XID_ASSOCIATED = 2;
    public static final int XA_STATE_XID_PREPARED = 3;
    public static final int XA_STATE_XID_ROLLBACK_ONLY = 4;
    public static final int XA_STATE_XID_HEURISTICALLY_COMPLETE = 5;
    public static final int XA_RESOURCE_START_TMNOFLAGS = 0;
    public static final int XA_RESOURCE_START_TMJOIN = 1;
    public static final int XA_RESOURCE_START_TMRESUME = 2;
    public static final int XA_RESOURCE_END_TMSUCCESS = 3;
    public static final int XA_RESOURCE_END_TMFAIL = 4;
    public static final int XA_RESOURCE_END_TMSUSPEND = 5;
    public static final int XA_RESOURCE_PREPARE = 6;
    public static final int XA_RESOURCE_COMMIT_ONEPHASE = 7;
    public static final int XA_RESOURCE_COMMIT_TWOPHASE = 8;
    public static final int XA_RESOURCE_ROLLBACK = 9;
    public static final int XA_RESOURCE_RECOVER_XID_SIZE = 25;
    public static final int DB_FLAG_OLD = 0;
    public static final int DB_FLAG_NEW = 1;
    public static final int DB_FLAG_FORCE = 2;
    /**
     * Equal to the java.sql.Statement constants of the same names, 1 and 2.
     */
    public static final int RETURN_GENERATED_KEYS = 1;
    public static final int NO_GENERATED_KEYS = 2;
}
