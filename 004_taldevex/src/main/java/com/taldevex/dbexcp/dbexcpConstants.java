/*
 * Holds the numeric codes used to build database error messages, as named int constants grouped
 * into bands by error class or subsystem. Every field of an interface is implicitly public, static
 * and final, so any implementing class can use these names unqualified; the explicit final static
 * modifiers change nothing. All values are compile-time constants, which the compiler copies into
 * each class that reads them, so renumbering one means recompiling every user or old classes keep
 * the old number. The headings label bands by thousands, so code / 1000 gives the band, for
 * example 25203 / 1000 = 25.
 */
package com.taldevex.dbexcp;

/**
 * Defines constants used in error message creation.
 */
public interface dbexcpConstants
{
    // ***********************************************
    //
    // SQLCODES
    //
    // breaks into error codes by class.
    // ***********************************************

    // 00000-99999 SQLSTATE codes.
    final static int dbexcpSuccessfulCompletion    = 0;
    /**
     * Success is 0 and no data is 1. Both sit below every other constant here, and 1 is a
     * different value from the 02xxx no-data band, whose codes start at 2001.
     */
    final static int dbexcpNoDataFound             = 1;

    /**
     * 501 and 502 sit between the completion codes and the first warning at 1001, outside every
     * ranged block, so code / 1000 gives 0 for them, as it does for 0 and 1.
     */
    final static	int	dbexcpSQLException		= 501;
    final static	int	dbexcpSQLWarning		= 502;


//*** 01xxx WARNING ***

// proprietary codes
 /*1000 -1100 is 01xxx ansi warning codes. */

        final static int dbexcpWQExprTooLong            = 1001;
        /**
         * Warning codes run without a gap from 1001 to 1017, so each is 1000 plus its position.
         * For example, 1009 is the ninth entry, and a new warning would take 1018.
         */
        final static int dbexcpWDefValueTooLong         = 1002;
        final static int dbexcpWDynamicResultSets       = 1003;
        final static int dbexcpWAdditionalResultSets    = 1004;
        final static int dbexcpWTooManyResultSets       = 1005;
        final static int dbexcpWCursorConflict          = 1006;
        final static int dbexcpWDisconnectError         = 1007;
        final static int dbexcpWNullValueEliminated     = 1008;
        final static int dbexcpWStringRightTruncation   = 1009;
        final static int dbexcpWPrivilegeNotRevoked     = 1010;
        final static int dbexcpWPrivilgeNotGranted      = 1011;
        final static int dbexcpWZipBitPadding           = 1012;
        final static int dbexcpWSearchCondTooLong       = 1013;
        final static int dbexcpWExternalRoutine         = 1014;
        final static int dbexcpWOrderByExpNotFound      = 1015;
        /**
         * 1016 and 1017 are the last warnings. The range note allows up to 1100, which leaves 83
         * numbers unused after 1017.
         */
        final static int dbexcpWMismatchInAssignmentTerms   = 1016;
        final static int dbexcpWOldDB           = 1017;


//*** 02xxx NO DATA ***

// proprietary codes
 /*2000 -2100 is 02xxx ansi no data codes. */

        final static int dbexcpNoConnectEstablished     = 2001;
        final static int dbexcpConnectionNameInUse      = 2002;
        final static int dbexcpNoConnectionExists       = 2003;
        /**
         * The no-data block does not assign 2004, so the count of constants does not match the
         * highest code minus 2000: 15 constants span 2001 to 2016.
         */
        final static int dbexcpConnectionFailure        = 2005;
        final static int dbexcpConnectionTransactionFailure = 2006;
        final static int dbexcpInvalidConnectionName    = 2007;
        /**
         * 2008 to 2012 are named for JDBC driver and feature failures but share the 02xxx band
         * with the connection codes, so a range test on 2000 to 2100 groups them together.
         */
        final static int dbexcpJDBCDriverNotFound       = 2008;
        final static int dbexcpJDBCDriverInitErr        = 2009;
        final static int dbexcpNoValidConnectionHandle  = 2010;
        final static int dbexcpJDBCFeatureNotSupported  = 2011;
        final static int dbexcpJDBCOperationError	= 2012;
    /**
     * 2013 and 2014 continue the same sequence; the trailing notes set them apart only in text,
     * not in number.
     */
    final static int dbexcpTimeLimitExpired		= 2013;	 /* NOT ANSI STD */
    final static int dbexcpTimeLimitClose	= 2014;	 /* NOT ANSI STD */
	/**
	 * 2015 and 2016 close the no-data block, so the next free number here is 2017.
	 */
	final static	int	dbexcpLockedByAnotherProcess = 2015;
	final static	int	dbexcpDataSourceNotFound = 2016;


//*** 10xxx SYNTAX ERROR ***

// proprietary codes
 /*10000 -10100 is 10xxx ansi syntax error codes. */
	final static	int	dbexcpInvalidSQL		= 10001;
	/**
	 * Syntax codes run without a gap from 10001 to 10048. The blank lines between groups are only
	 * visual and do not restart the numbering.
	 */
	final static	int	dbexcpMissingEndingDoubleQuote	=10002;
	final static	int	dbexcpMissingEndingSingleQuote	=10003;
	final static	int	dbexcpUnexpectedCharacterFound	=10004;
	final static	int	dbexcpUnexpectedTokenFound	=10005;
	final static	int	dbexcpExpectedTerm	        = 10006;
	final static	int	dbexcpMissingQueryExpression	= 10007;
	final static	int	dbexcpNotConstantExpression	= 10008;
	final static	int	dbexcpMissingRelationalOperator	= 10009;
	final static	int	dbexcpInvalidSQLDatatype    = 10010;
	final static	int	dbexcpLOBSizeTooLarge	    = 10011;
	final static	int	dbexcpInvalidDefaultValue   = 10012;

	/**
	 * 10013 to 10015 follow straight on from 10012, so the default-value, blob-format and LIKE
	 * checks share one continuous run with the datatype codes.
	 */
	final static  int	dbexcpDefaultValuesFound        = 10013;
	final static  int	dbexcpInvalidBlobFormat 	= 10014;
	final static  int	dbexcpLikeOnlyForCharacters 	= 10015;

	/**
	 * Grant and revoke each get two codes, one for an invalid object type and one for an invalid
	 * privilege type, so a caller picks the code by statement kind and by which part failed.
	 */
	final static  int	dbexcpInvalidGrantObjectType        = 10016;
	final static  int	dbexcpInvalidGrantPrivilegeType     = 10017;
	final static  int	dbexcpInvalidRevokeObjectType       = 10018;
	final static  int	dbexcpInvalidRevokePrivilegeType    = 10019;

	/**
	 * 10020 to 10043 run consecutively. Many of them are named for trigger timing and action, such
	 * as before or after insert, update and delete, so each pairing has its own number rather than
	 * one shared code.
	 */
	final static  int	dbexcpInvalidTableBefore            = 10020;
	final static  int	dbexcpInvalidAfterDeleteStatement   = 10021;
	final static  int	dbexcpInvalidBeforeDelete           = 10022;
	final static  int	dbexcpInvalidBeforeInsert           = 10023;
	final static  int	dbexcpInvalidAliasValuesEqual       = 10024;
	final static  int	dbexcpNoSuchSetParameter			= 10025;
	final static  int	dbexcpNoReferentialAction		    = 10026;
	final static  int	dbexcpScaleGPrecision				= 10027;
	final static  int	dbexcpLobPageSizeTooLarge			= 10028;
	final static  int	dbexcpTooManyPageSizes				= 10029;
	final static  int	dbexcpDupPageSizeDef				= 10030;
	final static  int	dbexcpSizeTooSmall					= 10031;
	final static  int	dbexcpTblPageSizeTooLarge			= 10032;
	final static  int	dbexcpNewValuesStatementTrigger		= 10033;
	final static  int	dbexcpInvalidAfterInsertStatement	= 10034;
	final static  int	dbexcpOnlyRoutineInvocationAllowed	= 10035;
	final static  int	dbexcpInvalidTriggerAliasNameUsed	= 10036;
	final static  int	dbexcpTableNotFoundForTrigger      	= 10037;
	final static  int	dbexcpInvalidBeforeUpdate			= 10038;
	final static  int	dbexcpInvalidAfterUpdateStatement	= 10039;
	final static  int	dbexcpTriggerAliasExists			= 10040;
	final static  int	dbexcpInvalidAfterDeleteRow			= 10041;
	final static  int	dbexcpInvalidAfterInsertRow			= 10042;
	final static  int	dbexcpInvalidParameterMode			= 10043;
	
	/**
	 * These three codes and the two view codes below take 10044 to 10048, which leaves 52 numbers
	 * before the 10100 limit in the range note.
	 */
	final static  int	dbexcpNoColumnsExistForConstraint		= 10044;
	final static  int	dbexcpFloatPrecisionGreaterSizeNotAllowed = 10045;
	final static  int	dbexcpInvalidRightJoin 				 = 10046;

        /**
         * The view-text and view-parameter codes end the syntax block at 10048.
         */
        final static  int       dbexcpViewTextTooLong                            = 10047;
        final static  int       dbexcpViewContainsParameter                      = 10048;


//*** 15xxx DATA DICTIONARY MANAGER PROBLEM ***

// proprietary codes
 /* error codes in catalog manager */
 /*15000 -15400 is 15xxx ansi data dictionary manager codes. */
        final static int        dbexcpDataDictionary    = 15000;	// general error

        /**
         * 15000 is this block's general code, and the specific dictionary errors count up from
         * 15001. A handler can test code == 15000 for the catch-all and 15001 through 15070 for
         * the named cases.
         */
        final static int        dbexcpAccessRuleViolation       = 15001;
        final static int        dbexcpDependentPrivilegeExists  = 15002;
        final static int        dbexcpAmbiguousColumnReference  = 15003;
        final static int        dbexcpColumnNotFoundInTable     = 15004;	// column does not exist
        final static int        dbexcpTableNameTwice            = 15005;
        final static int        dbexcpInvalidTable              = 15006;
        final static int        dbexcpInvalidOrderByNumber      = 15007;
        /**
         * 15008 and the warning 1015 have nearly the same name but different numbers and bands, so
         * matching one never catches the other.
         */
        final static int        dbexcpOrderByExpNotFound        = 15008;

        /**
         * 15009 to 15019 cover lookup and definition failures for tables, indexes, schemas, keys
         * and columns. The "not found" and "exists" cases of each object get separate numbers, for
         * example 15009 and 15011 for tables.
         */
        final static int        dbexcpTableNotFound             = 15009;
        final static int        dbexcpIndexNotFound             = 15010;
        final static int        dbexcpTableExists               = 15011;
        final static int        dbexcpIndexExists               = 15012;
        final static int        dbexcpSchemaNotFound            = 15013;
        final static int        dbexcpColumnTooLong             = 15014;
        final static int        dbexcpMultiplePrimaryKeys       = 15015;
        final static int        dbexcpKeyColumnNull             = 15016;
        final static int        dbexcpForeignKeyNotExist        = 15017;
        final static int        dbexcpUndefinedColumn           = 15018;
        final static int        dbexcpDuplicateColumn           = 15019;

        /**
         * 15020 to 15027 continue without a gap. The "not found" and "already exists" codes for
         * routines and triggers are distinct values.
         */
        final static int        dbexcpNotGroupColumn            = 15020;
        final static int        dbexcpDatabaseNotFound          = 15021;
        final static int        dbexcpUserNotFound              = 15022;
        final static int        dbexcpRoutineNotFound           = 15023;
        final static int        dbexcpTriggerNotFound           = 15024;
        final static int        dbexcpNoRoutineFound            = 15025;
        final static int        dbexcpRoutineAlreadyExists        = 15026;
        final static int        dbexcpTriggerAlreadyExists        = 15027;
    /**
     * 15028 to 15031 split routine failures into four numbers: a runtime exception, a method that
     * cannot be found, an exception thrown by the routine, and a name error.
     */
    final static int		dbexcpRoutineRuntimeException	  = 15028;
    final static int		dbexcpRoutineMethodNotFound	  = 15029;
    final static int		dbexcpRoutineThrewException   = 15030;
    final static int		dbexcpRoutineNameError        = 15031;
    final static int        dbexcpInvalidJoinColumnReference = 15032;
	final static int		dbexcpCreateOpenDatabase		  = 15033;
	final static int		dbexcpInvalidSysAdminCDB		  = 15034;

        /**
         * 15035 and 15036 separate two UNION faults, incompatible types and a different count of
         * expressions, so each can carry its own message.
         */
        final static	 int	dbexcpIncompatibleTypesInUnion = 15035;
        final static	 int	dbexcpNumberOfExpressionsDifferentInUnion = 15036;
	final static	 int	dbexcpSchemaIdNotFound                    = 15037;
	final static	 int	dbexcpTableIdNotFound                     = 15038;
	final static	 int	dbexcpUpdateSetDifferentNumber            = 15039;
	final static	 int	dbexcpDropSysTableNotSysAdmin             = 15040;
	final static	 int	dbexcpUpdateSysTableNotSysAdmin           = 15041;
	final static	 int	dbexcpNoPrimaryForeignKeysPair            = 15042;
	final static	 int    dbexcpInvalidNegateDataType               = 15043;

	final static	 int    dbexcpPrimaryKeyDefaultNull               = 15044;
	final static	 int    dbexcpInvalidConstraintType		          = 15045;
	
	/**
	 * 15046 is a separate constant from 15023 despite the similar name, so code that matches one
	 * value does not match the other.
	 */
	final static	 int	dbexcpRoutineNotFound2 	                  = 15046;
	final static	 int	dbexcpInvalidFKColCnt 	                  = 15047;
	final static	 int	dbexcpInvalidFKColMismatch 	              = 15048;
	final static	 int	dbexcpAccessRuleViolationSchemaCreate 	  = 15049;
	final static	 int	dbexcpAccessRuleViolationSchemaDrop 	  = 15050;
    /**
     * 15051 to 15070 continue without a gap. 15070 is the highest dictionary code before the jump
     * to the schema codes at 15300.
     */
    final static     int    dbexcpConstraintColumnNotFound            = 15051;
    final static     int    dbexcpColumnMultiUseInConstraint          = 15052;
    final static     int    dbexcpRoutineBodyLanguageMismatch         = 15053;
    final static     int    dbexcpUserRevokePrivilege                 = 15054;
    final static     int    dbexcpNotFullyQualifiedUsingClause	      = 15055;
    final static     int    dbexcpConstraintNotFound	      	      = 15056;
    final static     int    dbexcpConstraintExists	      	      	  = 15057;
    final static     int    dbexcpNoPrimaryKeyFound	      	      	  = 15058;
    final static     int    dbexcpLanguageRoutineBodyMismatch	      = 15059;
    final static     int    dbexcpRoutineNotOutParameter	          = 15060;
    final static     int    dbexcpRoutineTypesAllowed                 = 15061;
    final static     int    dbexcpDuplicateNaturalJoinColumn          = 15062;
    final static     int    dbexcpAmbiguousUsingJoinColumn       	  = 15063;
    final static     int    dbexcpAmbiguousViewColumnName             = 15064;
    final static     int    dbexcpNumViewColsMismatch                 = 15065;
    final static     int    dbexcpViewNotAllowed                      = 15066;
    final static     int    dbexcpRefConstraintReferencesView         = 15067;
    final static     int    dbexcpViewNotUpdateable                   = 15068;
	final static     int    dbexcpSimilarIndexExists                  = 15069;
	final static     int  dbexcpDependentViewExists                   = 15070;

	
        /**
         * Schema codes start again at 15300, well past 15070. 15301 is not assigned, so the list
         * reads 15300, 15302, 15303, all under the 15400 cap.
         */
        final static int       dbexcpInvalidSchema             = 15300;
	final static int       dbexcpInvalidSchemaList         = 15302;
	final static int       dbexcpInvalidSchemaUser         = 15303;

//*** 20xxx SQL FINAL PROCESSOR PROBLEM ***

// proprietary codes

    // 20000-25000 SQLFIPA proprietary codes
        final static int dbexcpQueryError        = 20000;   // general error


//*** 25xxx RUNTIME SQL EXECUTION PROBLEM ***

// Group I. SQL RUNTIME Exceptions
// proprietary codes
 /*25000 -25200 is 25xxx ansi runtime sql execution problem codes. */
    final static int       dbexcpRuntimeExecution          = 25000;
    final static int       dbexcpRTEBind			       = 25001;
    final static int       dbexcpRTEDescribe	           = 25002;
    final static int       dbexcpRTEFetch		           = 25003;
    final static int       dbexcpMarkerMismatch	           = 25004;
    final static int       dbexcpInvalidBooleanValue	   = 25005;
    final static int       dbexcpNotSupported	       = 25006;
    final static int       dbexcpCastResultType           = 25007;
    final static int       dbexcpNullNotAllowed           = 25008;
    final static int       dbexcpLogOffInTxn	           = 25009;
    final static int       dbexcpInvStmtForPlanOnly 	   = 25010;
    final static int	   dbexcpNotSingleScalarValue	   = 25011;
    final static int	   dbexcpInvalidResultSet		   = 25012;
    final static int	   dbexcpRTEGetResultSet		   = 25013;
    final static int       dbexcpUserSignalStatementInvoked   = 25014;
    final static int       dbexcpInvalidConversion    	   = 25015;
    final static int       dbexcpDefaultValueRequired      = 25016;
    final static int       dbexcpInvalidResultSetType      = 25017;
    final static int       dbexcpInvalidResultSetCType     = 25018;
    final static int       dbexcpInvalidResultSetMethod    = 25019;
    final static int       dbexcpLogOnInTxn                = 25020;
    final static int       dbexcpInvalidIsolationAccessCombo   = 25021;
    final static int	   dbexcpInvalidConnection             = 25022;
    final static int       dbexcpNoConnectionFound             = 25023;
	final static int	   dbexcpXATranExist                   = 25024;
	final static int	   dbexcpXATranNotFound                = 25025;
	final static int	   dbexcpXAInvalidScan                 = 25026;
	final static int	   dbexcpTxnInUse                      = 25027;
	final static int	   dbexcpSetTransactionFailed          = 25028;
    /**
     * Cursor codes use the 251xx sub-range, 25101 to 25105, so code - 25100 gives 1 to 5 for them.
     */
    final static int       dbexcpAmbigousCursorName 		       = 25101;
    final static int       dbexcpInvalidCursorName  		       = 25102;
    final static int       dbexcpCursorSensitivityRejected 	   = 25103;
    final static int       dbexcpCursorSensitivityFailed    	   = 25104;
    final static int       dbexcpInvalidCursorState 		       = 25105;

// Group II. SQL DATA Exceptions
// proprietary codes
/*25200-25300 is sqldata sub-class of sqlstate */
    final static int      dbexcpDEStringRightTruncation = 25201;
    /**
     * Data-exception codes are 25200 plus their order, from 25201 to 25230 with no gap, thirty
     * codes in all. 25201 is a different value from the string-truncation warning 1009.
     */
    final static int        dbexcpDENullValueNoIndicator   = 25202;
    final static int        dbexcpDENumericValueRange      = 25203;
    final static int        dbexcpDENullValueNotAllowed    = 25204;
    final static int        dbexcpDEErrorInAssignment      = 25205;
    final static int        dbexcpDEInvalidDatetimeFormat  = 25206;
    final static int        dbexcpDEDatetimeOverflow       = 25207;
    final static int        dbexcpDEInvalidTimezone        = 25208;
    final static int        dbexcpDEInvalidIndicatorValue  = 25209;
    final static int        dbexcpDESubstringError         = 25210;
    final static int        dbexcpDEDivisionByZero         = 25211;
    final static int        dbexcpDEInvalidUpdateValue     = 25212;	// invalid in place update
    final static int        dbexcpDEIntervalOverflow       = 25213;
    final static int        dbexcpDEInvalidCharCast        = 25214;
    final static int        dbexcpDEInvalidEscapeChar      = 25215;
    final static int        dbexcpDEInvalidLimitValue      = 25216;
    final static int        dbexcpDEIndicatorOverflow      = 25217;
    final static int        dbexcpDEInvalidParameterValue  = 25218;
    final static int        dbexcpDEInvalidEscapeSequence  = 25219;
    final static int        dbexcpDEStringLengthMismatch   = 25220;
    final static int        dbexcpDETrimError              = 25221;
    final static int        dbexcpDERowAlreadyExists       = 25222;
    /**
     * 25227 and 25228 are named for users and schemas that already exist, but they sit in the
     * data-exception group, not beside dictionary codes such as 15011 or 15026.
     */
    final static int	dbexcpDENullValueInTarget	   = 25223;
    final static int	dbexcpDEInvalidExpression	   = 25224;
    final static int	dbexcpDENullRowNotAllowed	   = 25225;
    final static int	dbexcpDENoApplicableCastOperator	   = 25226;
    final static int	dbexcpUserAlreadyExists	   = 25227;
    final static int	dbexcpSchemaAlreadyExists	   = 25228;
    final static int	dbexcpDuplicateRow		   = 25229;
    final static int	dbexcpDEDataRightTruncation		= 25230;

// Group III. Triggered Action Exception
// proprietary code
/*25300-25400 error, (not subclass of) sqlstate*/


    final static int        dbexcpERContainingSQLDisallowed = 25301;
    /**
     * Group III runs from 25301 to 25310. The ER codes take 25301 to 25306 and the SR codes 25307
     * to 25310, so a test for code >= 25307 picks out the SR set.
     */
    final static int        dbexcpERModifyingSQLDisallowed  = 25302;
    final static int        dbexcpERProhibitedSQLStmt       = 25303;
    final static int        dbexcpERReadingSQLDisallowed    = 25304;
    final static int        dbexcpERInvalidSQLStateReturned = 25305;
    final static int        dbexcpERNullValueNotAllowed  = 25306;
    final static int        dbexcpSRModifyingSQLDisallowed    = 25307;
    final static int        dbexcpSRProhibitedSQLStmt       = 25308;
    final static int        dbexcpSRReadingSQLDisallowed    = 25309;
    final static int        dbexcpSRNoReturnStatementExecuted = 25310;

// Group IV. Invalid Transaction Initiation

    final static int       dbexcpInvalidTransactionInitiation = 25401;
    /**
     * Group IV starts at 25401 with the general invalid-initiation code, and the ITS codes take
     * 25402 to 25410.
     */
    final static int       dbexcpITSActiveSQLX                = 25402;
    final static int       dbexcpITSBranchXactive             = 25403;
    final static int       dbexcpITSAccessMode                = 25404;
    final static int       dbexcpITSIsolationLevel            = 25405;
    final static int       dbexcpITSNoActiveSQLX              = 25406;
    final static int       dbexcpITSReadOnlySQLX              = 25407;
    final static int       dbexcpITSMixingSchemaDataStmts     = 25408;
    final static int       dbexcpITSHeldCursorIsolationLevel  = 25409;
    final static int       dbexcpITSInvalidXTermination       = 25410;

// Group V. XRB (transaction rollback)

    final static int      dbexcpXRBSerializationFailure	   = 25411;
    /**
     * Group V carries on from group IV at 25411 with no gap, so the 254xx sub-range holds both
     * groups. A range test on 25400 to 25499 alone cannot tell them apart.
     */
    final static int      dbexcpXRBIntegrityConstraintViolation = 25412;
    final static int      dbexcpXRBCompletionUnknown		   = 25413;
    final static int      dbexcpXRBTriggeredActionExcept	   = 25414;
    final static int      dbexcpSavepointSpecificationExcept    = 25415;
    final static int      dbexcpTooManySavepoints               = 25416;
    final static int      dbexcpStmtNotAllowed                  = 25417;
    final static int      dbexcpDataLogOff                      = 25418;
	/**
	 * 25419 ends this sequence. It is a separate value from the sort, net and result-set IO codes
	 * further down (77003, 83002, 86021).
	 */
	final static int      dbexcpIOException                     = 25419;


    /**
     * 25501 is the only code in the 255xx sub-range.
     */
    final static int     dbexcpTriggerActionException          = 25501;

//SUBSTATUS CODES

    final static int      dbexcpTriggerDataChangeViolation	= 25702;
    /**
     * 26801 to 26803 fall outside the 25xxx band, so code / 1000 gives 26 for them even though
     * they sit under the same substatus heading as 25702.
     */
    final static int      dbexcpCardinalityViolation		= 26801;
    final static int      dbexcpWithCheckOptionViolation		= 26802;
    final static int      dbexcpIntegrityConstraintViolation	= 26803;


//*** 28xxx XA processing errors ***
	final static int		dbexcpXA_RBBASE         = 28000;
	/**
	 * XA codes are 28000 plus their position, 28000 through 28024, twenty-five constants with no
	 * gap. The RB names come first (28000 to 28009), then the migrate, heuristic, retry and
	 * read-only outcomes.
	 */
	final static int		dbexcpXA_RBROLLBACK    	= 28001;
	final static int		dbexcpXA_RBCOMMFAIL		= 28002;
	final static int		dbexcpXA_RBDEADLOCK 	= 28003;
	final static int		dbexcpXA_RBINTEGRITY 	= 28004;
	final static int		dbexcpXA_RBOTHER     	= 28005;
	final static int		dbexcpXA_RBPROTO  		= 28006;
	final static int		dbexcpXA_RBTIMEOUT 		= 28007;
	final static int		dbexcpXA_RBTRANSIENT   	= 28008;
	final static int		dbexcpXA_RBEND    		= 28009;
	/**
	 * 28010 to 28016 sit between the RB and XAER groups, so neither group's range test includes
	 * them.
	 */
	final static int		dbexcpXA_NOMIGRATE		= 28010;
	final static int		dbexcpXA_HEURHAZ  		= 28011;
	final static int		dbexcpXA_HEURCOM   		= 28012;
	final static int		dbexcpXA_HEURRB    		= 28013;
	final static int		dbexcpXA_HEURMIX   		= 28014;
	final static int		dbexcpXA_RETRY    		= 28015;
	final static int		dbexcpXA_RDONLY   		= 28016;
	/**
	 * The XAER names take the top eight numbers of the XA band, 28017 to 28024.
	 */
	final static int		dbexcpXAER_ASYNC  		= 28017;
	final static int		dbexcpXAER_RMERR   		= 28018;
	final static int		dbexcpXAER_NOTA   		= 28019;
	final static int		dbexcpXAER_INVAL 		= 28020;
	final static int		dbexcpXAER_PROTO   		= 28021;
	final static int		dbexcpXAER_RMFAIL  		= 28022;
	final static int		dbexcpXAER_DUPID   		= 28023;
	final static int		dbexcpXAER_OUTSIDE   	= 28024;


//*** 40xxx CATALOGS PROBLEM ***
        final static int       dbexcpCatalogsError    = 40000;	//general error
        /**
         * The 40xxx band holds only the general code 40000 and this one.
         */
        final static int       dbexcpCatalogsIntErr   = 40001;

//*** 45xxx SPACE MANAGER PROBLEM ***
	final static    int       dbexcpSpaceMgrError   = 45000;

//*** 50xxx CACHE MANAGER PROBLEM ***
    final static int	dbexcpCacheErrFull = 50000;
    /**
     * Cache codes start at 50000 with no separate general code: 50000 itself names the full-cache
     * case, and 50001 to 50013 follow with no gap.
     */
    final static int	dbexcpCacheErrIOError = 50001;
    final static int	dbexcpCacheErrPageNotFound = 50002;
    final static int	dbexcpCacheErrPageZeroNotAllowed = 50003;
    final static int	dbexcpCacheErrPageNotFlushable = 50004;
    final static int	dbexcpCacheErrPageFactoryNull = 50005;
    final static int	dbexcpCacheDatabaseNotFound = 50006;
    final static int	dbexcpCacheServerDatabaseNotFound = 50007;
    final static int	dbexcpCacheDatabaseAlreadyExists = 50008;
    final static int	dbexcpCacheErrRefCountBelowZero = 50009;
    final static int	dbexcpCacheNoContext = 50010;
    /**
     * 50011 to 50013 cover cache file overflow, integrity and open failures and are separate from
     * the general file IO code 75000.
     */
    final static int	dbexcpCacheFileOverflow = 50011;
    final static int	dbexcpCacheFileIntegrityError = 50012;
    final static int	dbexcpCacheFileOpenError = 50013;

//*** 55xxx TRANSACTION MANAGER PROBLEM ***
   final static int    dbexcpTransactionMgrError   = 55000;

//*** 60xxx LOG MANAGER PROBLEM ***
   final static int   dbexcpLogMgrError   =  60000;


 //*** 65xxx RECOVERY MANAGER PROBLEM ***
   final static int   dbexcpRecoveryMgrError   =  65000;

//*** 70xxx REPLICATION ERROR ***

//*** Filter Table Error ***
	final static    int    dbexcpReplicationMgrError 	        = 70000;
	/**
	 * 70000 is the replication general code. 70001 and 70002 sit under the filter-table heading
	 * but share the 70xxx band with it.
	 */
	final static    int    dbexcpFilterTableNotSpecified 	= 70001;
	final static    int    dbexcpUnisyncTableNotFound 	    = 70002;


//*** 75xxx FILE IO PROBLEM ***
	final static    int       dbexcpFileIOError      = 75000;
	/**
	 * The encoding failure has its own number, 75001, apart from the general 75000, so a check for
	 * file IO errors has to include both values.
	 */
	final static    int       dbexcpUnsupportedEncodingException = 75001;

//*** 76xxx DBAGENT PROBLEM ***
    final static int dbexcpDbgaErrorOnPropertiesFile          = 76000;    // general error
    /**
     * 76001 follows the 76000 general agent code; the band holds only these two.
     */
    final static int dbexcpDbgaManagerCreationFailure         = 76001;

//*** 77xxx SORT MANAGER PROBLEM ***
    final static int dbexcpSortOutOfMemory                    = 77000;    // general error
    /**
     * Sort codes run from 77000 to 77003. Here the general code 77000 names an out-of-memory case,
     * so a band's general code is not always named as a plain error.
     */
    final static int dbexcpSortNoSuchElement                  = 77001;
    final static int dbexcpSortClassCastException             = 77002;
    final static int dbexcpSortIOException                    = 77003;

//*** 78xxx DATA TYPE PROBLEM ***
    final static int dbexcpDtClassCastException               = 78000;    // general error
    /**
     * 78001 to 78005 follow the 78000 general data-type code with no gap.
     */
    final static int dbexcpUnknownMarkerType                  = 78001;
    final static int dbexcpInvalidOperandType                 = 78002;
    final static int dbexcpInvalidNumberFormat                = 78003;
    final static int dbexcpDefaultValueConvertError           = 78004;
    final static int dbexcpMismatchedLocale                   = 78005;

 //*** 79xxx DB INIT PROBLEM ***

	final static int dbexcpStartupException = 79000;
	/**
	 * 79000 to 79002 cover startup and database initialisation. 79002 is a different value from
	 * the cache's 50008 and the data group's 25228.
	 */
	final static int dbexcpDBInitException   = 79001;
        final static int dbexcpDBAlreadyExists = 79002;

	/**
	 * 81000 stands alone between the 79xxx and 82xxx bands, with no heading of its own.
	 */
	final static int dbexcpInsertFailure = 81000;

 //*** 82xxx LOB problems ***

	final static int dbexcpLobOffsetOutOfRange = 82000;
	/**
	 * LOB codes run from 82000 to 82003. The offset range and the conversion size each get their
	 * own number.
	 */
	final static int dbexcpLobReadFailure      = 82001;
    final static int dbexcpDataIsStream        = 82002;
    final static int dbexcpLobTooLargeForConversion = 82003;

//*** 83xxx NET related ***
    final static int dbexcpNetNoServerSideShadowObject          = 83000;    // general error
    /**
     * Net codes run from 83000 to 83003, and 83000 is marked as the general one.
     */
    final static int dbexcpNetNoMethodOfThisName                = 83001;
    final static int dbexcpNetIOException                       = 83002;
    final static int dbexcpNetMaxConnectionsExceeded            = 83003;


//*** 84xxx Lock problems ***

        final static int dbexcpLockTimeOut                                = 84000;  // lock timeout
        /**
         * Lock codes run from 84000 to 84004. Timeouts for plain lock, promotion and escalation
         * are three separate values, so matching only 84000 misses the other two.
         */
        final static int dbexcpLockPromotionTimeOut                       = 84001;  // lock promotion timeout
        final static int dbexcpLockEscalationTimeOut                      = 84002;  // lock escalation timeout
        final static int dbexcpTableLockNotFound                          = 84003;  // table lock request not present
        final static int dbexcpTableLockNotCompatible                     = 84004;  // table lock request not compatible with table lock request

	/**
	 * 85000 stands alone like 81000. It is a different value from 26803 and 25412, although all
	 * three concern integrity.
	 */
	final static int dbexcpRefIntegrityViolation = 85000;


//*** 86xxx JDBC exceptions ***

    final static int dbexcpBlobIOError 		    		= 86000;  // IO error while getting BLOB
    /**
     * 86000 to 86004 split LOB access errors by type, BLOB or CLOB, and by cause, an IO failure or
     * a length past the int limit.
     */
    final static int dbexcpBlobLengthTooLarge 	    	= 86001;  // BLOB's length exceeded INTEGER_MAX
    final static int dbexcpClobIOError 		    		= 86002;  // IO error while getting CLOB
	final static int dbexcpClobIOErrorGetAsciiStream    = 86003;  // IO error while getting ascii stream
    final static int dbexcpClobLengthTooLarge 	    	= 86004;  // CLOB's length exceeded INTEGER_MAX

    /**
     * 86005 to 86041 continue without a gap, so the JDBC band holds 42 codes starting at 86000.
     */
    final static int dbexcpStatementClosed		    	= 86005;  // Statement closed
    final static int dbexcpSelectStatementNotAllowed 	= 86006;  // Select Statement is not allowed in executeUpdate() operation
	final static int dbexcpSetAutoCommitToFalse			= 86007;  // "auto commit" set to false
    final static int dbexcpNoStatementsAvailable 		= 86008;					// no Statment available
    final static int dbexcpMethodNotSupported 			= 86009;      // method name not supported
    final static int dbexcpJDBCAPINotSupported 			= 86010;	  // JDBC API method not supported
    final static int dbexcpNoBindVariablesAvailable 	= 86011;	  // No bind variables available
    final static int dbexcpObjectNotSerializable 		= 86012;	  // Object to be serialized is not serializable


    /**
     * 86013 and 86014 keep the serialisation and bind-variable sequence going straight on from
     * 86012.
     */
    final static int dbexcpObjectIOException 			= 86013;      // I/O error in reading Object
    final static int dbexcpBindVaraiblesExceeded 		= 86014;	  // # of bind var > max bind var
    final static int dbexcpColumnNotExists 		        = 86015;
    final static int dbexcpDateFormatError 		        = 86016;
    final static int dbexcpNumberFormatError              = 86017;
    final static int dbexcpInvalidatedResultSet           = 86018;     //invalidatedResultSet
    final static int dbexcpResultSetIOErrorGetBytes           = 86019;
    final static int dbexcpParserSyntaxError                  = 86020;
    final static int dbexcpResultSetIOException            = 86021;
	final static int dbexcpPrimitivesIOException		= 86022;
	/**
	 * 86023 to 86027 each name a different connection-time failure, so a caller can report URL,
	 * rejection, version and IO problems apart.
	 */
	final static int dbexcpConnectionURLError			= 86023;
	final static int dbexcpConnectionRejected			= 86024;
	final static int dbexcpMismatchClientServerVersions = 86025;
	final static int dbexcpServerNewerVersion			= 86026;
	final static int dbexcpConnectionIOError			= 86027;
	final static int dbexcpInvalidRsState				= 86028;
	final static int dbexcpWrongMethod					= 86029;
	final static int dbexcpCancelled					= 86030;
	final static int dbexcpInvalidFetchSize 			= 86031;
	final static int dbexcpInvalidMaxRows               = 86032;
	final static int dbexcpInvalidMaxFieldSize          = 86033;
	final static int dbexcpOnlySelectStatementAllowed   = 86034;
	/**
	 * 86035 to 86039 continue the same run; the trigger-alias and trigger-set codes here are
	 * separate values from the syntax codes 10036 and 10040.
	 */
	final static int dbexcpInvalidTime                  = 86035;
	final static int dbexcpTrigAliasNotSupported   =	 86036;
	final static int dbexcpTrigSetNotAllowed     =	86037;
	final static int dbexcpAnotherDatabaseAlreadyOpen     =	86038;
	final static int dbexcpWrongPatternProvided     =	86039;
	/**
	 * 86040 and 86041 are the highest JDBC codes, so the next free number in this band is 86042.
	 */
	final static int dbexcpInvalidParameter = 86040;
	final static int dbexcpInvalidArrayParameter = 86041;

//*** 90xxx Miscellaneous exceptions ***
    final static int	dbexcpSeverShutDown 			= 90000;
	/**
	 * Server shutdown, forced shutdown and a refused shutdown take 90000 to 90002.
	 */
	final static int	dbexcpSeverShutDownForce 		= 90001;
	final static int	dbexcpCanNotShutDownServer      = 90002;
    final static int	dbexcpDatabaseCreationNotAllowed = 90003;
    /**
     * 90004 is the largest value declared here. Every code fits well inside an int.
     */
    final static int	dbexcpMaxDBSizeReached			= 90004;

}
