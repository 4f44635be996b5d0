/*
 * Gathers the fixed values the driver reports about itself and the codes its parts exchange:
 * capability flags and limits for result-set and database metadata, name strings, result-set type,
 * concurrency and fetch codes in both the java.sql numbering and a separate bit-flag numbering,
 * row-position markers, XA state and operation codes, and a few server and connection flags. As an
 * interface of static finals it holds no state, and implementing classes see the names
 * unqualified. jdbcEmbeddedDriver reads EMBEDDED_TOKEN and SERVER_TOKEN, and jdbcNewRowSet reads
 * maxSizeVarBinary, through the interface name. All of these are compile-time constants, so
 * classes that use them embed the value and must be recompiled after a change.
 */
package com.taldevex.jdbc;

public interface jdbcConstants 
{	
	// ****** general stuff

	// ResultSetMetaData Constants
	public static final boolean isAutoIncrement = false;
	public static final boolean isCaseSensitive = true;
	public static final boolean isSearchable = true;
	public static final boolean isCurrency = false;
	public static final boolean isSigned = true;
	public static final boolean isReadOnly = false;
	public static final boolean isWritable = true;
	
	// DatabaseMetaData Constants
	public static final boolean nullsAreSortedHigh = false;
	/**
	 * Of the four null-ordering flags only nullsAreSortedLow is true, so nulls are reported as
	 * sorting below other values; setting a second one to true would report two orderings at once.
	 */
	public static final boolean nullsAreSortedLow = true; 
	public static final boolean nullsAreSortedAtStart = false;
	public static final boolean nullsAreSortedAtEnd = false;
	public static final boolean usesLocalFiles = false;
	public static final boolean usesLocalFilePerTable = false;
	public static final boolean supportsMixedCaseIdentifiers = false;
	/**
	 * Unquoted identifiers are reported as folded to upper case: storesUpperCaseIdentifiers is the
	 * only true flag of the three stores flags, and supportsMixedCaseIdentifiers is false to
	 * match.
	 */
	public static final boolean storesUpperCaseIdentifiers = true;
	public static final boolean storesLowerCaseIdentifiers = false;
	public static final boolean storesMixedCaseIdentifiers = false;
	/**
	 * Quoted identifiers keep their case instead, so the mixed-case quoted flags are true and the
	 * upper and lower quoted variants are false.
	 */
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
	 * The SQL-92 levels are cumulative: entry and intermediate are claimed, full is not.
	 */
	public static final boolean supportsANSI92FullSQL = false;
	public static final boolean supportsIntegrityEnhancementFacility = true;
	public static final boolean supportsOuterJoins = true;
	/**
	 * Full outer joins are not claimed, so supportsLimitedOuterJoins carries the partial
	 * outer-join support that supportsOuterJoins reports.
	 */
	public static final boolean supportsFullOuterJoins = false;
	public static final boolean supportsLimitedOuterJoins = true;
	public static final boolean isCatalogAtStart = true;
	public static final boolean supportsSchemasInDataManipulation = true;
	public static final boolean supportsSchemasInProcedureCalls = true;
	public static final boolean supportsSchemasInTableDefinitions = true;
	/**
	 * Schema names are claimed in data manipulation, procedure calls and table definitions but not
	 * in index or privilege definitions, and catalog names in none of these five places.
	 */
	public static final boolean supportsSchemasInIndexDefinitions = false;
	public static final boolean supportsSchemasInPrivilegeDefinitions = false;
	public static final boolean supportsCatalogsInDataManipulation = false;
	public static final boolean supportsCatalogsInProcedureCalls = false;
	public static final boolean supportsCatalogsInTableDefinitions = false;
	public static final boolean supportsCatalogsInIndexDefinitions = false;
	public static final boolean supportsCatalogsInPrivilegeDefinitions = false;
	public static final boolean supportsPositionedDelete = false;
	public static final boolean supportsPositionedUpdate = false;
	public static final boolean supportsSavepoints = true;
	public static final boolean supportsSelectForUpdate = true;
	public static final boolean supportsStoredProcedures = true;
	public static final boolean supportsSubqueriesInComparisons = true;
	public static final boolean supportsSubqueriesInExists = false;
	public static final boolean supportsSubqueriesInIns = true;
	public static final boolean supportsSubqueriesInQuantifieds = false;
	public static final boolean supportsCorrelatedSubqueries = true;
	public static final boolean supportsUnion = true;
	public static final boolean supportsUnionAll = true;
	public static final boolean supportsOpenCursorsAcrossCommit = false;
	public static final boolean supportsOpenCursorsAcrossRollback = false;
	public static final boolean supportsOpenStatementsAcrossCommit = true;
 	public static final boolean supportsOpenStatementsAcrossRollback = true;
	public static final boolean doesMaxRowSizeIncludeBlobs = true;
	public static final boolean supportsTransactions = true;
	/**
	 * Mixing DDL and DML in one transaction and DML-only transactions are alternatives, so exactly
	 * one of the two is true.
	 */
	public static final boolean supportsDataDefinitionAndDataManipulationTransactions = true;
	public static final boolean supportsDataManipulationTransactionsOnly = false;
	public static final boolean dataDefinitionCausesTransactionCommit = false;
	public static final boolean dataDefinitionIgnoredInTransactions = false;
	public static final boolean supportsNamedParameters = false;
	public static final boolean supportsMultipleOpenResults = false;
	/**
	 * Both holdability modes are claimed, matching the two codes in HOLD_CURSORS_OVER_COMMIT and
	 * CLOSE_CURSORS_AT_COMMIT.
	 */
	public static final boolean supports_HOLD_CURSORS_OVER_COMMIT = true;
	public static final boolean supports_CLOSE_CURSORS_AT_COMMIT = true;
	public static final boolean supportsStatementPooling = false;
	
	// Misc stuff
	public static final int maxFieldSize = 0;
	public static final int maxRows = 0;
	public static final int defaultSQLTimeout = 0;
	/**
	 * The version string is not built from these two ints, so its leading "5.7" must be kept in
	 * step with majorVersion and minorVersion by hand.
	 */
	public static final int majorVersion = 5;
	public static final int minorVersion = 7;
	public static final String PRODUCT_VERSION = "5.7 ECF Build 509 EMBEDDED";
	/**
	 * Together these report the JDBC 3.0 API level.
	 */
	public static final int jdbcMajorVersion = 3;
	public static final int jdbcMinorVersion = 0;
	public static final boolean isFullyCompliant = true;
	/**
	 * 2 is the value java.sql.DatabaseMetaData uses for sqlStateSQL99 (sqlStateXOpen is 1), so
	 * SQLSTATE codes are reported in SQL99 form.
	 */
	public static final int sqlStateSQL99 = 2;

	// Cursor Holdability Constants
	public static final int HOLD_CURSORS_OVER_COMMIT = 1;
	public static final int CLOSE_CURSORS_AT_COMMIT = 2;
	
	// Result Types
	public static final int TYPE_FORWARD_ONLY = 1003;
	public static final int TYPE_SCROLL_INSENSITIVE = 1004;
	public static final int TYPE_SCROLL_SENSITIVE = 1005;
	// Result Concurrencys
	public static final int CONCUR_READ_ONLY = 1007;
	public static final int CONCUR_UPDATABLE = 1008;
	// Fetch Directions
	public static final int FETCH_FORWARD = 1000;
	public static final int FETCH_REVERSE = 1001;
	public static final int FETCH_UNKNOWN = 1002;
	// Misc follow ups
	public static final int maxSizeVarBinary = 4096;
	public static final int maxBinaryLiteralLength = 65536;
	public static final int maxCharLiteralLength = 65536;
	public static final int maxColumnNameLength = 128;
	/**
	 * A zero limit follows the DatabaseMetaData convention that there is no fixed limit or that it
	 * is unknown.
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
	// DatabaseMetaData Strings
	public static final String DATABASE_PRODUCT_NAME = "PointBase";
	public static final String DRIVER_NAME = "PointBase JDBC Driver";
	public static final String SQL_KEYWORDS = "";
	/**
	 * The function lists are comma-separated with no spaces, which is the form the
	 * DatabaseMetaData function getters return.
	 */
	public static final String NUMERIC_FUNCTIONS = "+,-,*,/";
	public static final String STRING_FUNCTIONS = "SUBSTRING,LENGTH,UPPER,LOWER,TRIM,POSITION";
	public static final String SYSTEM_FUNCTIONS = "SYSDATE,USERID,CURRENT_SCHEMA,CURRENT_SESSION," +
		"CURRENT_USER,CURRENT_TRANSACTION,CURRENT_PATH";
	public static final String TIMEDATE_FUNCTIONS = "CURRENT_DATE,CURRENT_TIMESTAMP,CURRENT_TIME";
	public static final String IDENTIFIER_QUOTE_STRING = "\"";
	public static final String SEARCH_ESCAPE_STRING = "\\";
	public static final String EXTRA_NAME_CHARACTERS = "#@$";
	public static final String SCHEMA_TERM = "SCHEMA";
	public static final String PROCUEDURE_TERM = "PROCEDURE";
	public static final String CATALOG_TERM = "CATALOG";
	public static final String CATALOG_SEPARATOR = ".";
	/**
	 * jdbcEmbeddedDriver compares these case-insensitively with the third colon-separated token of
	 * a URL: "embedded" is accepted and normalized, and "server" is accepted only when no token
	 * follows it.
	 */
	public static final String EMBEDDED_TOKEN = "embedded";
	public static final String SERVER_TOKEN = "server";
	
	/**
	 * Unlike the java.sql-numbered codes above, these are distinct powers of two, so one int can
	 * carry a type, a concurrency and a holdability together; forward-only, read-only and
	 * close-at-commit is 1 | 16 | 256 = 273, so test them with a bitwise AND, not equality.
	 */
	public static final int STMT_TYPE_FORWARD_ONLY = 1;
	public static final int STMT_TYPE_SCROLL_INSENSITIVE = 2;
	public static final int STMT_TYPE_SCROLL_SENSITIVE = 4;
	public static final int STMT_CONCUR_READ_ONLY = 16;
	public static final int STMT_CONCUR_UPDATABLE = 32;
	public static final int STMT_CLOSE_CURSORS_AT_COMMIT = 256;
	public static final int STMT_HOLD_CURSORS_OVER_COMMIT = 512;
	
	/**
	 * The three fetch directions in the same bit style, which do not share values with
	 * FETCH_FORWARD through FETCH_UNKNOWN.
	 */
	public static final int RS_FETCH_FORWARD = 1;
	public static final int RS_FETCH_REVERSE = 2;
	public static final int RS_FETCH_UNKNOWN = 4;
	
	/**
	 * Rows count from 1, with 0 meaning before the first row and the largest int meaning the last
	 * row; after-last is -Integer.MAX_VALUE, which is -2147483647 and not Integer.MIN_VALUE, so
	 * compare with this constant rather than with MIN_VALUE.
	 */
	public static final int RS_LAST_ROW = Integer.MAX_VALUE;
	public static final int RS_AFTER_LAST_ROW = -Integer.MAX_VALUE;
	public static final int RS_FIRST_ROW = 1;
	public static final int RS_BEFORE_FIRST_ROW = 0;
	
	// Server Stuff
	public final static String INITIAL_KEY_EXCHANGE = "MARCIA.BRADY";
 	public final static int COMMAND_SHUTDOWN = -1000;
	public final static int COMMAND_SHUTDOWN_FORCE = -1001;

	// Defined in JDBC2.0 spec.
	public static final int JDBC20_BLOB = 2004;
	public static final int JDBC20_CLOB = 2005;
	// ***********************************
	//
	//     status of XA transactions
	//
	// ***********************************
	public static final int XA_STATE_INVALID   								      = -1;

	/**
	 * The XA states are small consecutive codes with -1 as invalid, so they are tested for
	 * equality and not combined.
	 */
	public static final int XA_STATE_XID_NON_EXISTENT 						      = 0;
	public static final int XA_STATE_XID_NOT_ASSOCIATED   				   = 1;
	public static final int XA_STATE_XID_ASSOCIATED 							= 2;
	public static final int XA_STATE_XID_PREPARED   							= 3;
	public static final int XA_STATE_XID_ROLLBACK_ONLY     		   		= 4;
	public static final int XA_STATE_XID_HEURISTICALLY_COMPLETE      	= 5;		

	// *****************************
	//
	// 	    XA RESOURCE FLAGS 
	//
	// *****************************

	public static final int XA_RESOURCE_START_TMNOFLAGS 				= 0;
	public static final int XA_RESOURCE_START_TMJOIN    				= 1;
	public static final int XA_RESOURCE_START_TMRESUME  				= 2;

	public static final int XA_RESOURCE_END_TMSUCCESS   				= 3;
	public static final int XA_RESOURCE_END_TMFAIL   					= 4;
	public static final int XA_RESOURCE_END_TMSUSPEND   				= 5;

	public static final int XA_RESOURCE_PREPARE    					   = 6;
	public static final int XA_RESOURCE_COMMIT_ONEPHASE    			= 7;
	public static final int XA_RESOURCE_COMMIT_TWOPHASE    			= 8;
	public static final int XA_RESOURCE_ROLLBACK    					= 9;

	public static final int XA_RESOURCE_RECOVER_XID_SIZE             = 25;
	
	// CLIENTMGR/SERVER FLAGS
	public static final int DB_FLAG_OLD =  0;
    public static final int DB_FLAG_NEW                  =      1;
    public static final int DB_FLAG_FORCE                =      2;
    
	// SQLEXTRAS
    public static final int  RETURN_GENERATED_KEYS = 1;
    public static final int  NO_GENERATED_KEYS = 2;
}
