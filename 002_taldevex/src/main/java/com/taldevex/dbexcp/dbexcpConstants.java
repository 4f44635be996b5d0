/*
 * Declares the numeric codes for a database engine's errors and warnings, and for its JDBC layer,
 * as int constants. The codes are grouped into numeric bands by subsystem: connection, SQL syntax,
 * data dictionary and access rules, query planning, runtime execution, transactions, storage
 * managers, JDBC and server control. As interface fields they are implicitly public, static and
 * final, and as compile-time constants they can serve as switch case labels. Javac copies each
 * value into every class that reads it, so a changed number reaches a class only after that class
 * is recompiled. A class may implement the interface to use the names unqualified.
 */
package com.taldevex.dbexcp;

/**
** Interface that provides constants for the SQL Error codes.
**/
public interface dbexcpConstants {
    /**
     * Zero and one sit apart from every other value, since the lowest remaining code is 501. A
     * test such as code >= 501 therefore separates these two outcomes from all error and warning
     * codes.
     */
    public final static int dbexcpSuccessfulCompletion =     0;
    /**
     * No-data-found is 1, not a value from any error band. A check written as code > 0 would group
     * it with the codes from 501 upward, so it needs its own comparison wherever an empty result
     * is not an error.
     */
    public final static int dbexcpNoDataFound =              1;
    /**
     * The generic SQL exception (501) and the generic warning (502) are adjacent. The generic
     * warning lies outside the 1001–1028 band of specific warnings, so a test for any warning must
     * cover 502 as well as that band.
     */
    public final static int dbexcpSQLException =             501;
    //************************ Warning messages
    public final static int dbexcpSQLWarning =               502;
    /**
     * Specific warnings run from 1001 to 1028 with no skipped value, so a range check 1001 <= code
     * <= 1028 selects exactly these names. For example, 1009 (string right truncation) falls
     * inside it, while 25201 (the data-exception truncation code) does not.
     */
    public final static int dbexcpWQExprTooLong =            1001;
    public final static int dbexcpWDefValueTooLong =         1002;
    /**
     * The three result-set warnings take 1003, 1004 and 1005 in a row. They are separate values,
     * so a caller reacting to result-set counts must compare against each one it cares about.
     */
    public final static int dbexcpWDynamicResultSets =       1003;
    public final static int dbexcpWAdditionalResultSets =    1004;
    public final static int dbexcpWTooManyResultSets =       1005;
    public final static int dbexcpWCursorConflict =          1006;
    public final static int dbexcpWDisconnectError =         1007;
    /**
     * The eliminated-null warning is 1008, distinct from the null-related runtime codes at 25008
     * and 25202–25204. Matching one of them never matches the others.
     */
    public final static int dbexcpWNullValueEliminated =     1008;
    /**
     * The truncation warning is 1009, while the data-exception truncation codes sit at 25201 and
     * 25230. Choosing which constant to use decides whether the condition lands in the warning
     * band or the runtime band.
     */
    public final static int dbexcpWStringRightTruncation =   1009;
    public final static int dbexcpWPrivilegeNotRevoked =     1010;
    public final static int dbexcpWRoleNotRevoked =          1011;
    public final static int dbexcpWZipBitPadding =           1012;
    public final static int dbexcpWSearchCondTooLong =       1013;
    public final static int dbexcpWExternalRoutine =         1014;
    /**
     * This warning value, 1015, differs from dbexcpOrderByExpNotFound (15008) in the
     * data-dictionary band. A comparison against one name does not match a code built from the
     * other.
     */
    public final static int dbexcpWOrderByExpNotFound =      1015;
    public final static int dbexcpWMismatchInAssignmentTerms = 1016;
    public final static int dbexcpWOldDB =                   1017;
    public final static int dbexcpWDBExistsConnecting =      1018;
    public final static int dbexcpWDBExistsOverwriting =     1019;
    public final static int dbexcpWGrantToDBANotAllowed =    1020;
    public final static int dbexcpWGrantToSchemaOwnerNotAllowed = 1021;
    public final static int dbexcpWCannotGrantPrivToYourGrantor = 1022;
    public final static int dbexcpWCannotGrantRoleToYourGrantor = 1023;
    public final static int dbexcpWDefaultRoleNotSet =       1024;
    /**
     * The value 1025 sits in the warning band even though the name lacks the W that its neighbours
     * carry. Decide whether a code is a warning by its value, not by its name prefix.
     */
    public final static int dbexcpCursorDowngraded =         1025;
    /**
     * The value 1026 differs from dbexcpPreviousDBCreateFailed (90008) at the end of the
     * interface. Each name yields its own number, and code that tests one will not see the other.
     */
    public final static int dbexcpWPreviousDBCreateFailed =  1026;
	/**
	 * The values 1027 and 1028 close the warning band. A new warning appended here would take
	 * 1029, which stays clear of the connection band starting at 2003.
	 */
	public final static int dbexcpEvalMsg = 1027;
	public final static int dbexcpRestrictedVersionMsg = 1028;

    //************************ Connection exceptions
    public final static int dbexcpNoConnectionExists =         2003;
    /**
     * Connection codes occupy 2003–2031, but the run skips 2005, 2007, 2008, 2010, 2011 and 2013.
     * Counting constants in the band therefore does not give 2031 − 2003 + 1. This band's
     * no-connection code (2003) is a different value from dbexcpNoConnectionFound (25023) in the
     * runtime band.
     */
    public final static int dbexcpConnectionRejected =	       2004;
    public final static int dbexcpConnectionFailure =	       2006;
    public final static int dbexcpJDBCDriverNotFound =	       2009;
    /**
     * The time-limit code, 2012, is separate from the query timeout (25038) and the lock timeouts
     * (84000–84002). Each timeout name carries its own number in a different band.
     */
    public final static int dbexcpTimeLimitExpired =	   	   2012;
    public final static int dbexcpLockedByAnotherProcess=        2014;
    public final static int dbexcpDataSourceNotFound=        2015;
    public final static int dbexcpMismatchClientServerVersions=     2016;
    public final static int dbexcpServerNewerVersion=     2017;
    public final static int dbexcpTriggerUpgradeFailed=     2018;
    /**
     * The license codes pair a Default variant with a plain one. At 2019/2020 and 2021/2022 the
     * Default variant takes the odd number, but at 2025/2026 the Default variant takes the even
     * one. Parity therefore cannot tell which member of a pair a code is.
     */
    public final static int dbexcpLicenseFileNotFoundDefault = 2019;
    public final static int dbexcpLicenseFileNotFound =          2020;
    public final static int dbexcpLicenseFileInvalidDefault = 2021;
    public final static int dbexcpLicenseFileInvalid =          2022;
    public final static int dbexcpVersionNotSame =          2023;
    public final static int dbexcpEncryptionNotAllowed =          2024;
    public final static int dbexcpLicenseFileNotMatching =          2025;
    public final static int dbexcpLicenseFileNotMatchingDefault =          2026;
    /**
     * The general upgrade failure is 2027, while the trigger-specific upgrade failure is 2018.
     * They are distinct values in the same connection band.
     */
    public final static int dbexcpUpgradeFailed = 2027;
    public final static int dbexcpVersionNotMatch =          2028;
    public final static int dbexcpUseWithError = 2029;
    public final static int dbexcpNodeError =          2030;
	/**
	 * The highest connection code is 2031. The next used value is 10001, so everything between is
	 * free.
	 */
	public final static int dbexcpIniFileNotFound =           2031;

    //************************ Syntax and access rule violations
    public final static int dbexcpInvalidSQL =               10001;
    /**
     * Syntax and SQL-definition codes run from 10001 to 10066 with no skipped value. The generic
     * invalid-SQL code 10001 opens the band, so code - 10000 gives the position within it, for
     * example 10058 - 10000 = 58 for the unterminated comment.
     */
    public final static int dbexcpMissingEndingDoubleQuote = 10002;
    public final static int dbexcpMissingEndingSingleQuote =   10003;
    public final static int dbexcpUnexpectedCharacterFound =  10004;
    public final static int dbexcpUnexpectedTokenFound =     10005;
    public final static int dbexcpExpectedTerm =             10006;
    public final static int dbexcpMissingQueryExpression =   10007;
    public final static int dbexcpNotConstantExpression =    10008;
    public final static int dbexcpMissingRelationalOperator = 10009;
    public final static int dbexcpInvalidSQLDatatype =       10010;
    /**
     * The LOB size limit here (10011) belongs to statement checking. It is a different number from
     * the LOB runtime codes at 82000–82003 and the JDBC LOB length codes at 86001 and 86004.
     */
    public final static int dbexcpLOBSizeTooLarge =          10011;
    public final static int dbexcpInvalidDefaultValue =         10012;
    public final static int dbexcpDefaultValuesFound =         10013;
    public final static int dbexcpInvalidBlobFormat =         10014;
    public final static int dbexcpLikeOnlyForCharacters =       10015;
    public final static int dbexcpInvalidGrantObjectType = 10016;
    public final static int dbexcpInvalidGrantPrivilegeType = 10017;
    public final static int dbexcpInvalidRevokeObjectType = 10018;
    public final static int dbexcpInvalidRevokePrivilegeType = 10019;
    public final static int dbexcpInvalidTableBefore = 10020;
    public final static int dbexcpInvalidAfterDeleteStatement = 10021;
    public final static int dbexcpInvalidBeforeDelete =          10022;
    public final static int dbexcpInvalidBeforeInsert =          10023;
    public final static int dbexcpInvalidAliasValuesEqual =          10024;
    public final static int dbexcpNoSuchSetParameter =          10025;
    public final static int dbexcpNoReferentialAction =          10026;
    public final static int dbexcpScaleGPrecision =          10027;
    public final static int dbexcpLobPageSizeTooLarge =          10028;
    /**
     * Page-size definition checks take 10028–10032 consecutively, between the scale check at 10027
     * and the trigger checks from 10033.
     */
    public final static int dbexcpTooManyPageSizes =             10029;
    public final static int dbexcpDupPageSizeDef =               10030;
    public final static int dbexcpSizeTooSmall =                 10031;
    public final static int dbexcpTblPageSizeTooLarge =                 10032;
    /**
     * The trigger-definition codes run from 10033 through 10042, apart from the earlier
     * before/after checks at 10020–10023. Separate trigger runtime codes appear at 25501 and
     * 25702–25703.
     */
    public final static int dbexcpNewValuesStatementTrigger =          10033;
    public final static int dbexcpInvalidRowTrigger =          10034;
    public final static int dbexcpOnlyRoutineInvocationAllowed =          10035;
    public final static int dbexcpInvalidTriggerAliasNameUsed =          10036;
    public final static int dbexcpTableNotFoundForTrigger =          10037;
    public final static int dbexcpInvalidInsertTrigger =          10038;
    public final static int dbexcpInvalidDeleteTrigger =          10039;
    public final static int dbexcpTriggerAliasExists =          10040;
    public final static int dbexcpInvalidStatementTrigger =          10041;
    public final static int dbexcpInvalidBeforeTrigger =		10042;
    public final static int dbexcpInvalidParameterMode = 10043;
    public final static int dbexcpNoColumnsExistForConstraint = 10044;
    public final static int dbexcpFloatPrecisionGreaterSizeNotAllowed = 10045;
    public final static int dbexcpInvalidRightJoin = 10046;
    public final static int dbexcpViewTextTooLong =          10047;
    public final static int dbexcpViewContainsParameter=          10048;
    public final static int dbexcpDifferentUnionTypes=          10049;
    /**
     * Identity-column codes here (10050–10054) cover statement-level rules.
     * dbexcpIdentityColumnNotAllowed is 15107 in the data-dictionary band and is a different
     * value.
     */
    public final static int dbexcpInvalidDatatypeForIdentity=          10050;
    public final static int dbexcpInvalidIdentityValue=          10051;
    public final static int dbexcpDuplicateIdentityColumn=          10052;
    public final static int dbexcpGeneratedKeysLimitReached=          10053;
    public final static int dbexcpIdentityColumnNoUpdate=          10054;
    public final static int dbexcpTriggerStmtNotAllowed=          10055;
    public final static int dbexcpTriggerCompilationErr=          10056;
    public final static int dbexcpConstantAllowedInValues=          10057;
    public final static int dbexcpUnterminatedComment=          10058;
    public final static int dbexcpIndexRowTooLong=          10059;
    public final static int dbexcpColumnNameIsReservedWord=          10060;
    public final static int dbexcpSubQueryNotAllowedInTrigger =          10061;
    public final static int dbexcpInvalidLocale =          10062;
    public final static int dbexcpInvalidDeferrableConstraint =          10063;
    public final static int dbexcpDeferredUniqueConstraintNotSupported =          10064;
    public final static int dbexcpConstraintIsNotDeferrable =          10065;
    /**
     * This is the top of the syntax band at 10066. Values 10067–14999 are unused, so the
     * data-dictionary band starting at 15000 can be told apart with code >= 15000.
     */
    public final static int dbexcpIndexKeyTooLong =          10066;

    /**
     * Data-dictionary and access-rule codes start at 15000 and end at 15119. The run jumps from
     * 15053 to 15055, so this range holds 119 constants rather than 120.
     */
    public final static int dbexcpDataDictionary =           15000;
    public final static int dbexcpAccessRuleViolation =      15001;
    public final static int dbexcpDependentConstraintsExist =     15002;
    public final static int dbexcpAmbiguousColumnReference =      15003;
    public final static int dbexcpColumnNotFoundInTable =         15004;
    public final static int dbexcpTableNameTwice =                15005;
    public final static int dbexcpInvalidTable =                  15006;
    public final static int dbexcpInvalidOrderByNumber =          15007;
    public final static int dbexcpOrderByExpNotFound =            15008;
    public final static int dbexcpTableNotFound =                 15009;
    public final static int dbexcpIndexNotFound =                 15010;
    public final static int dbexcpTableExists =                   15011;
    public final static int dbexcpIndexExists =                   15012;
    public final static int dbexcpSchemaNotFound =                        15013;
    public final static int dbexcpColumnTooLong =                         15014;
    public final static int dbexcpMultiplePrimaryKeys =                   15015;
    public final static int dbexcpKeyColumnNull =                         15016;
    public final static int dbexcpForeignKeyNotExist =                    15017;
    public final static int dbexcpUndefinedColumn =                       15018;
    public final static int dbexcpDuplicateColumn =                       15019;
    public final static int dbexcpNotGroupColumn =                        15020;
    public final static int dbexcpDatabaseNotFound =                      15021;
    public final static int dbexcpUserNotFound =                          15022;
    /**
     * Three not-found names for routines carry different values: 15023, 15025 for
     * dbexcpNoRoutineFound and 15046 for dbexcpRoutineNotFound2. A check for a missing routine
     * must name each one it intends to catch.
     */
    public final static int dbexcpRoutineNotFound =                      15023;
    public final static int dbexcpTriggerNotFound =                      15024;
    public final static int dbexcpNoRoutineFound =                      15025;
    public final static int dbexcpRoutineAlreadyExists =                 15026;
    public final static int dbexcpTriggerAlreadyExists =                 15027;
    public final static int dbexcpRoutineRuntimeException =                 15028;
    public final static int dbexcpRoutineMethodNotFound =                 15029;
    public final static int dbexcpRoutineThrewException =                 15030;
    public final static int dbexcpRoutineNameError = 15031;
    public final static int dbexcpInvalidJoinColumnReference = 15032;
    public final static int dbexcpCreateOpenDatabase = 15033;
    public final static int dbexcpInvalidSysAdminCDB = 15034;
    public final static int dbexcpIncompatibleTypesInUnion = 15035;
    public final static int dbexcpNumberOfExpressionsDifferentInUnion = 15036;
    public final static int dbexcpSchemaIdNotFound = 15037;
    public final static int dbexcpTableIdNotFound = 15038;
    public final static int dbexcpUpdateSetDifferentNumber = 15039;
    public final static int dbexcpDropSysTableNotSysAdmin = 15040;
    public final static int dbexcpUpdateSysTableNotSysAdmin = 15041;
    public final static int dbexcpNoPrimaryForeignKeysPair = 15042;
    public final static int dbexcpInvalidNegateDataType = 15043;
    public final static int dbexcpPrimaryKeyDefaultNull = 15044;
    public final static int dbexcpInvalidConstraintType = 15045;
    public final static int dbexcpRoutineNotFound2 = 15046;
    public final static int dbexcpInvalidFKColCnt = 15047;
    public final static int dbexcpInvalidFKColMismatch = 15048;
    /**
     * The schema create and drop access violations (15049, 15050) are distinct from the general
     * access-rule violation at 15001 and the role-specific one at 15079.
     */
    public final static int dbexcpAccessRuleViolationSchemaCreate = 15049;
    public final static int dbexcpAccessRuleViolationSchemaDrop = 15050;
    public final static int dbexcpConstraintColumnNotFound = 15051;
    public final static int dbexcpColumnMultiUseInConstraint = 15052;
    public final static int dbexcpRoutineBodyLanguageMismatch = 15053;
    /**
     * 15055 follows 15053 directly. A loop or lookup that assumes every value from 15000 to 15119
     * has a name would find none at 15054.
     */
    public final static int dbexcpNotFullyQualifiedUsingClause = 15055;
    public final static int dbexcpConstraintNotFound = 15056;
    public final static int dbexcpConstraintExists = 15057;
    public final static int dbexcpNoPrimaryKeyFound = 15058;
    public final static int dbexcpLanguageRoutineBodyMismatch = 15059;
    public final static int dbexcpRoutineNotOutParameter = 15060;
    public final static int dbexcpRoutineTypesAllowed = 15061;
    public final static int dbexcpDuplicateNaturalJoinColumn = 15062;
    public final static int dbexcpAmbiguousUsingJoinColumn = 15063;
    public final static int dbexcpAmbiguousViewColumnName = 15064;
    public final static int dbexcpNumViewColsMismatch = 15065;
    public final static int dbexcpViewNotAllowed = 15066;
    public final static int dbexcpRefConstraintReferencesView = 15067;
    public final static int dbexcpViewNotUpdateable = 15068;
    public final static int dbexcpSimilarIndexExists = 15069;
    public final static int dbexcpDependentViewExists = 15070;
    public final static int dbexcpIllegalUserOrRoleName = 15071;
    public final static int dbexcpUserOrRoleNotFound = 15072;
    public final static int dbexcpRoleAlreadyExists = 15073;
    public final static int dbexcpRoleGrantCycle = 15074;
    public final static int dbexcpCurrentRoleIsNull = 15075;
    public final static int dbexcpCannotDropPredefinedUser = 15076;
    public final static int dbexcpCannotDropPredefinedRole = 15077;
    public final static int dbexcpCannotDropDBOwner = 15078;
    /**
     * The privilege, role and dependency rules form an unbroken stretch from 15079 to 15094. Each
     * dependent-object kind (table privilege, column privilege, routine privilege, role, user,
     * index, routine, schema, table, trigger) has its own code.
     */
    public final static int dbexcpRoleAccessRuleViolation = 15079;
    public final static int dbexcpGrantPrivViolation = 15080;
    public final static int dbexcpGrantRoleViolation = 15081;
    public final static int dbexcpDependentTablePrivExists = 15082;
    public final static int dbexcpDependentColumnPrivExists = 15083;
    public final static int dbexcpDependentRoutinePrivExists = 15084;
    public final static int dbexcpDependentRoleExists = 15085;
    public final static int dbexcpDependentUserExists = 15086;
    public final static int dbexcpNotAuthorized = 15087;
    public final static int dbexcpMustBeDBA = 15088;
    public final static int dbexcpIndexAndTableSchemaNotSame = 15089;
    public final static int dbexcpDependentIndexesExist = 15090;
    public final static int dbexcpDependentRoutinesExist = 15091;
    public final static int dbexcpDependentSchemasExist = 15092;
    public final static int dbexcpDependentTablesExist = 15093;
    public final static int dbexcpDependentTriggersExist = 15094;
    public final static int dbexcpInvalidPassword = 15095;
    public final static int dbexcpPredefinedUserAlreadyExists = 15096;
    public final static int dbexcpTableChanged = 15097;
    public final static int dbexcpRoutineMustBeStatic = 15098;
    public final static int dbexcpDependentViewsExist = 15099;
    public final static int dbexcpRenameTableSchemaInvalid = 15100;
    public final static int dbexcpRenameTableNameExists = 15101;
    public final static int dbexcpTempTableNotAllowed = 15102;
    public final static int dbexcpPrimaryKeyRequired = 15103;
    public final static int dbexcpPrimaryKeyAlreadyExists = 15104;
    public final static int dbexcpPrimaryKeyCannotBeDropped = 15105;
    public final static int dbexcpColumnCannotBeDropped = 15106;
    public final static int dbexcpIdentityColumnNotAllowed = 15107;
    public final static int dbexcpTempKeySequencedTabsNotSupported = 15108;
    public final static int dbexcpForUpdateNotAllowed = 15109;
    public final static int dbexcpAmbiguousOrderByReference = 15110;
    public final static int dbexcpTableStructureNotMatch = 15111;
    public final static int dbexcpCallStatementRequired = 15112;
    public final static int dbexcpRoutineInvalidParamIndex = 15113;
    /**
     * The ALTER column rules take 15114–15119 in sequence. 15119 is the last value of this band.
     */
    public final static int dbexcpCantAlterDataType = 15114;
    public final static int dbexcpCantDecDataLength = 15115;
    public final static int dbexcpCantAlterColUsedInRC = 15116;
    public final static int dbexcpCantAlterDefValInIndexTable = 15117;
    public final static int dbexcpCantAlterThisDataLength = 15118;
    public final static int dbexcpCantAlterToNull = 15119;

    /**
     * A second, small schema band starts at 15300 and leaves 15301 unused, so it holds 15300,
     * 15302, 15303 and 15304.
     */
    public final static int dbexcpInvalidSchema =                         15300;
    public final static int dbexcpInvalidSchemaList = 15302;
    public final static int dbexcpInvalidSchemaUser = 15303;
    public final static int dbexcpTruncateTableCheckFailed = 15304;

	/**
	 * Query-planning codes occupy 20000–20004. The generic 20000 comes first, followed by the
	 * specific no-plan and optimizer cases.
	 */
	public final static int dbexcpQueryError =               20000;
	public final static int dbexcpNoPlanDueToHalloweenProb = 20001;
	public final static int dbexcpNoPlanDueToForcedJoinOrder = 20002;
	public final static int dbexcpNoPlanGenerated =          20003;
	public final static int dbexcpOptimizerInternalError =   20004;

    /**
     * The runtime band is split by hundreds. 250xx holds general execution, 251xx cursors, 252xx
     * data exceptions, 253xx routine restrictions, 254xx transactions, and 255xx and 257xx trigger
     * actions. Integer division by 100 recovers the group, for example 25211 / 100 = 252.
     */
    public final static int dbexcpRuntimeExecution =         25000;
    public final static int dbexcpRTEBind =                  25001;
    public final static int dbexcpRTEDescribe =              25002;
    public final static int dbexcpRTEFetch =                 25003;
    public final static int dbexcpMarkerMismatch =           25004;
    public final static int dbexcpInvalidBooleanValue =      25005;
    public final static int dbexcpNotSupported =             25006;
    public final static int dbexcpCastResultType =           25007;
    public final static int dbexcpNullNotAllowed =           25008;
    /**
     * Logging off inside a transaction is 25009, logging on inside one is 25020, and
     * dbexcpDataLogOff is 25418 in the transaction group. These three are unrelated values.
     */
    public final static int dbexcpLogOffInTxn =              25009;
    public final static int dbexcpInvStmtForPlanOnly =       25010;
    public final static int dbexcpNotSingleScalarValue =     25011;
	public final static int dbexcpInvalidResultSet =     25012;
	public final static int dbexcpRTEGetResultSet =     25013;
    public final static int dbexcpUserSignalStatementInvoked = 25014;
    public final static int dbexcpInvalidConversion = 25015;
    public final static int dbexcpDefaultValueRequired = 25016;
    public final static int dbexcpInvalidResultSetType = 25017;
    public final static int dbexcpInvalidResultSetCType = 25018;
    public final static int dbexcpInvalidResultSetMethod = 25019;
    public final static int dbexcpLogOnInTxn = 25020;
    public final static int dbexcpInvalidIsolationAccessCombo = 25021;
    public final static int dbexcpInvalidConnection = 25022;
    /**
     * The value 25023 differs from dbexcpNoConnectionExists (2003). A missing connection can
     * surface as either number, depending on which constant the raising code chooses.
     */
    public final static int dbexcpNoConnectionFound = 25023;
    /**
     * These XA transaction-state codes (25024–25026) sit in the runtime band and are separate from
     * the XA return-code band at 28000–28024.
     */
    public final static int dbexcpXATranExist = 25024;
    public final static int dbexcpXATranNotFound = 25025;
    public final static int dbexcpXAInvalidScan = 25026;
    public final static int dbexcpTxnInUse = 25027;
    public final static int dbexcpSetTransactionFailed = 25028;
    public final static int dbexcpNotToolsBackup = 25029;
    public final static int dbexcpInvalidBackupClass = 25030;
    public final static int dbexcpBackupSecurityViolation =  25031;
    public final static int dbexcpBackupError = 25032;
    /**
     * The runtime internal error is 25033. Other internal-error names use their own subsystem
     * values: 20004 for the optimizer, 40001 for catalogs and 70000 for the unisync command layer.
     */
    public final static int dbexcpInternalError = 25033;
    public final static int dbexcpTempTableInUse =        25034;
    public final static int dbexcpBackupCancelled = 25035;
	public final static int dbexcpBackupInProgress =        25036;
	public final static int dbexcpSpSecurity  =        25037;
	public final static int dbexcpQueryTimeout  =        25038;
	/**
	 * The general runtime run ends at 25039. Values 25040–25100 are unused before the cursor
	 * group.
	 */
	public final static int dbexcpQueryCancelled  =        25039;

    /**
     * Cursor codes run from 25101 to 25108 without gaps. The cursor warning dbexcpCursorDowngraded
     * is 1025 and lies outside this group.
     */
    public final static int dbexcpAmbigousCursorName =       25101;
    public final static int dbexcpInvalidCursorName =        25102;
    public final static int dbexcpCursorSensitivityRejected = 25103;
    public final static int dbexcpCursorSensitivityFailed =  25104;
    public final static int dbexcpInvalidCursorState =       25105;
    public final static int dbexcpCursorOperationFailed =    25106;
    public final static int dbexcpCursorUpdateFailed =       25107;
    public final static int dbexcpNotOnValidRow =       25108;

    /**
     * Data-exception codes run from 25201 to 25234 without gaps. Most carry a DE prefix, and all
     * fall in the 252xx hundred.
     */
    public final static int dbexcpDEStringRightTruncation =  25201;
    public final static int dbexcpDENullValueNoIndicator =   25202;
    public final static int dbexcpDENumericValueRange =      25203;
    public final static int dbexcpDENullValueNotAllowed =    25204;
    public final static int dbexcpDEErrorInAssignment =      25205;
    public final static int dbexcpDEInvalidDatetimeFormat =  25206;
    public final static int dbexcpDEDatetimeOverflow =       25207;
    public final static int dbexcpDEInvalidTimezone =        25208;
    public final static int dbexcpDEInvalidIndicatorValue =  25209;
    public final static int dbexcpDESubstringError =         25210;
    public final static int dbexcpDEDivisionByZero =         25211;
    public final static int dbexcpDEInvalidUpdateValue =     25212;
    public final static int dbexcpDEIntervalOverflow =       25213;
    public final static int dbexcpDEInvalidCharCast =        25214;
    public final static int dbexcpDEInvalidEscapeChar =      25215;
    public final static int dbexcpDEInvalidLimitValue =        25216;
    public final static int dbexcpDEIndicatorOverflow =        25217;
    public final static int dbexcpDEInvalidParameterValue =        25218;
    public final static int dbexcpDEInvalidEscapeSequence =        25219;
    public final static int dbexcpDEStringLengthMismatch =        25220;
    public final static int dbexcpDETrimError =        25221;
    public final static int dbexcpDERowAlreadyExists =        25222;
    public final static int dbexcpDENullValueInTarget =        25223;
    public final static int dbexcpDEInvalidExpression =        25224;
    public final static int dbexcpDENullRowNotAllowed =        25225;
    public final static int dbexcpDENoApplicableCastOperator =        25226;
    /**
     * Three names without the DE prefix (25227, 25228, 25229) still sit inside the 252xx
     * data-exception group. Grouping by value puts them with the data exceptions, even though
     * their names look unlike their neighbours.
     */
    public final static int dbexcpUserAlreadyExists =        25227;
    public final static int dbexcpSchemaAlreadyExists =        25228;
    public final static int dbexcpDuplicateRow =        25229;
    public final static int dbexcpDEDataRightTruncation =        25230;
    public final static int dbexcpDEBinaryData =        25231;
    public final static int dbexcpDECharacterData =       25232;
	public final static int dbexcpDEInvalidDataLength =     25233;
	public final static int dbexcpDEInvalidData =     25234;
    /**
     * The 253xx group holds two runs. The ER-prefixed codes take 25301–25306, and the SR-prefixed
     * codes take 25307–25310.
     */
    public final static int dbexcpERContainingSQLDisallowed = 25301;
    public final static int dbexcpERModifyingSQLDisallowed = 25302;
    public final static int dbexcpERProhibitedSQLStmt =      25303;
    public final static int dbexcpERReadingSQLDisallowed =   25304;
    public final static int dbexcpERInvalidSQLStateReturned =        25305;
    public final static int dbexcpERNullValueNotAllowed =    25306;
	public final static int dbexcpSRModifyingSQLDisallowed =    25307;
    public final static int dbexcpSRProhibitedSQLStmt =      25308;
    public final static int dbexcpSRReadingSQLDisallowed =   25309;
	public final static int dbexcpSRNoReturnStatementExecuted =    25310;

    /**
     * Transaction codes fill 25401–25419 without gaps. The ITS, XRB and savepoint names appear in
     * that order, followed by the statement, log-off and I/O entries.
     */
    public final static int dbexcpInvalidTransactionInitiation = 25401;
    public final static int dbexcpITSActiveSQLX =            25402;
    public final static int dbexcpITSBranchXactive =         25403;
    public final static int dbexcpITSAccessMode =            25404;
    public final static int dbexcpITSIsolationLevel =        25405;
    public final static int dbexcpITSNoActiveSQLX =          25406;
    public final static int dbexcpITSReadOnlySQLX =          25407;
    public final static int dbexcpITSMixingSchemaDataStmts =      25408;
    public final static int dbexcpITSHeldCursorIsolationLevel =   25409;
    public final static int dbexcpITSInvalidXTermination =        25410;
    public final static int dbexcpXRBSerializationFailure =           25411;
    public final static int dbexcpXRBIntegrityConstraintViolation =   25412;
    public final static int dbexcpXRBCompletionUnknown =   25413;
    public final static int dbexcpXRBTriggeredActionExcept =   25414;
    public final static int dbexcpSavepointSpecificationExcept =   25415;
    public final static int dbexcpTooManySavepoints =   25416;
    public final static int dbexcpStmtNotAllowed =   25417;
    public final static int dbexcpDataLogOff =   25418;
	/**
	 * This I/O code, 25419, is one of several I/O values spread across bands: 50001 for the cache,
	 * 60001 for the log end of file, 75000 for files, 77003 for sort, 83002 for the network and
	 * 86013, 86021 and 86022 for JDBC objects.
	 */
	public final static int dbexcpIOException =   25419;

    /**
     * Trigger action failure is 25501, and the trigger data-change and recursion limits take 25702
     * and 25703. No codes use the 256xx hundred.
     */
    public final static int dbexcpTriggerActionException =           25501;

    public final static int dbexcpTriggerDataChangeViolation =   25702;
    public final static int dbexcpTriggerExceedMaxRecursionLevel =   25703;

    public final static int dbexcpCardinalityViolation =    26801;

    /**
     * Cardinality (26801), check-option (26802) and integrity-constraint (26803) violations form
     * their own 268xx group, outside the 25000 runtime range.
     */
    public final static int dbexcpWithCheckOptionViolation = 26802;

    public final static int dbexcpIntegrityConstraintViolation = 26803;

    /**
     * The transaction-rollback band numbers the XA names sequentially from 28000. The first two
     * names therefore get different values here, 28000 and 28001, and each XA name maps to exactly
     * one code in 28000–28024.
     */
    public final static int dbexcpXA_RBBASE = 28000;//Class 28 - Transaction Rollback
    public final static int dbexcpXA_RBROLLBACK = 28001;
    public final static int dbexcpXA_RBCOMMFAIL = 28002;
    public final static int dbexcpXA_RBDEADLOCK = 28003;
    public final static int dbexcpXA_RBINTEGRITY = 28004;
    public final static int dbexcpXA_RBOTHER = 28005;
    public final static int dbexcpXA_RBPROTO = 28006;
    public final static int dbexcpXA_RBTIMEOUT = 28007;
    public final static int dbexcpXA_RBTRANSIENT = 28008;
    public final static int dbexcpXA_RBEND = 28009;
    public final static int dbexcpXA_NOMIGRATE = 28010;
    public final static int dbexcpXA_HEURHAZ = 28011;
    public final static int dbexcpXA_HEURCOM = 28012;
    public final static int dbexcpXA_HEURRB = 28013;
    public final static int dbexcpXA_HEURMIX = 28014;
    public final static int dbexcpXA_RETRY = 28015;
    public final static int dbexcpXA_RDONLY = 28016;
    /**
     * The XAER_-prefixed names continue the same sequence from 28017 to 28024 without gaps. Any
     * range check on the band should end at 28024.
     */
    public final static int dbexcpXAER_ASYNC = 28017;
    public final static int dbexcpXAER_RMERR = 28018;
    public final static int dbexcpXAER_NOTA = 28019;
    public final static int dbexcpXAER_INVAL = 28020;
    public final static int dbexcpXAER_PROTO = 28021;
    public final static int dbexcpXAER_RMFAIL = 28022;
    public final static int dbexcpXAER_DUPID = 28023;
    public final static int dbexcpXAER_OUTSIDE = 28024;

    /**
     * The index-field mismatch code, 35000, stands alone, with nothing between the XA band and the
     * catalog band at 40000.
     */
    public final static int dbexcpIndexFieldNotMatch = 35000;

    /* Catalogs Error*/
    public final static int dbexcpCatalogsError =            40000;
    /**
     * Catalog codes are 40000 for the general case and 40001 for the internal case.
     */
    public final static int dbexcpCatalogsIntErr =           40001;

    /* Space Manager Error */
    public final static int dbexcpSpaceMgrError =            45000;

    /* Cachemgr Exceptions */
    public final static int dbexcpCacheErrFull =             50000;
    /**
     * The cache-manager codes run from 50000 to 50013 without gaps. The general full-cache code
     * opens the band, rather than a separate generic value.
     */
    public final static int dbexcpCacheErrIOError =          50001;
    public final static int dbexcpCacheErrPageNotFound =     50002;
    public final static int dbexcpCacheErrPageZeroNotAllowed =      50003;
    public final static int dbexcpCacheErrPageNotFlushable =        50004;
    public final static int dbexcpCacheErrPageFactoryNull =         50005;
    public final static int dbexcpCacheDatabaseNotFound =           50006;
    public final static int dbexcpCacheServerDatabaseNotFound =     50007;
    public final static int dbexcpCacheDatabaseAlreadyExists =      50008;
    public final static int dbexcpCacheErrRefCountBelowZero =       50009;
    public final static int dbexcpCacheNoContext =                  50010;
    public final static int dbexcpCacheFileOverflow =               50011;
    public final static int dbexcpCacheFileIntegrityError =         50012;
    public final static int dbexcpCacheFileOpenError =              50013;

    /**
     * The transaction-manager code, 55000, is a single value apart from the transaction codes at
     * 25401–25419.
     */
    public final static int dbexcpTransactionMgrError =  55000;

    /* Log Manager Exceptions */
    public final static int dbexcpLogMgrError =              60000;
    /**
     * The log manager uses 60000 for its general error and 60001 for reaching end of file.
     * Recovery uses its own pair at 65000 and 65001.
     */
    public final static int dbexcpLogFileEOFException =      60001;

    /* Recovery Manager Exceptions */
    public final static int dbexcpRecoveryMgrError =         65000;
    public final static int dbexcpInconsistentLog =          65001;

    /* Unisync Command Exceptions */
    public final static int dbexcpUnisyncCmdInternalError = 70000;
    /**
     * Unisync codes take 70000–70005, with the internal error first at 70000.
     */
    public final static int dbexcpFilterTableNotSpecified = 70001;
    public final static int dbexcpUnisyncTableNotFound = 70002;
    public final static int dbexcpUnisyncNoPrimaryKeys = 70003;
    public final static int dbexcpUnisyncOutOfMemScopeDelRowList = 70004;
    public final static int dbexcpUnisyncKeyColEntryNotFound = 70005;

    /* Filesystem Error*/
    public final static int dbexcpFileIOError = 75000;

    /**
     * The file band holds 75000–75003. The license I/O and invalid-license values here (75002,
     * 75003) are distinct from the connection-time license codes at 2019–2026.
     */
    public final static int dbexcpUnsupportedEncodingException = 75001;
    public final static int dbexcpLicenseFileIOError = 75002;
    public final static int dbexcpInvalidLicenseFile = 75003;

    /* DBGA Properties Exceptions */
    public final static int dbexcpDbgaErrorOnPropertiesFile =76000;
    /**
     * DBGA property codes are 76000 and 76001.
     */
    public final static int dbexcpDbgaManagerCreationFailure=76001;

    /* Sort Exceptions */
    public final static int dbexcpSortOutOfMemory =          77000;
    /**
     * Sort codes fill 77000–77003, with out-of-memory first at 77000.
     */
    public final static int dbexcpSortNoSuchElement =        77001;
    public final static int dbexcpSortClassCastException =   77002;
    public final static int dbexcpSortIOException =          77003;

    /* Datatype Exceptions */
    public final static int dbexcpDtClassCastException =     78000;
    /**
     * Datatype codes run from 78000 to 78008 without gaps. Blob range comparison is the last, at
     * 78008.
     */
    public final static int dbexcpUnknownMarkerType =        78001;
    public final static int dbexcpInvalidOperandType =       78002;
    public final static int dbexcpInvalidNumberFormat =      78003;
    public final static int dbexcpDefaultValueConvertError =      78004;
    public final static int dbexcpMismatchedLocale =         78005;
    public final static int dbexcpInvalidScalarFuncArgDataType =78006;
    public final static int dbexcpInvalidScalarFuncArgValue =  78007;
    public final static int dbexcpRangeCompNotAllowedForBlobs = 78008;

    /* Server Startup Exceptions */
    public final static int dbexcpStartupException =         79000;
    /**
     * Startup codes occupy 79000–79002. dbexcpDBAlreadyExists (79002) is a different value from
     * dbexcpCacheDatabaseAlreadyExists (50008).
     */
    public final static int dbexcpDBInitException =         79001;
    public final static int dbexcpDBAlreadyExists =	79002;

    /**
     * The insert failure is 81000, alone in the 81xxx range. No names use 80000–80999.
     */
    public final static int dbexcpInsertFailure = 81000;

    /* LOB Exceptions */
    public final static int dbexcpLobOffsetOutOfRange =      82000;
    /**
     * LOB runtime codes run from 82000 to 82003, starting with the offset range check.
     */
    public final static int dbexcpLobReadFailure =      82001;
    public final static int dbexcpDataIsStream =      82002;
    public final static int dbexcpLobTooLargeForConversion =      82003;

    /* Netmgr Exceptions */
    public final static int dbexcpNetNoServerSideShadowObject = 83000;
    /**
     * Network manager codes fill 83000–83003. The connection limit is the last, at 83003.
     */
    public final static int dbexcpNetNoMethodOfThisName = 83001;
    public final static int dbexcpNetIOException =        83002;
    public final static int dbexcpNetMaxConnectionsExceeded =  83003;

    /**
     * Lock codes fill 84000–84006. The timeout, promotion, escalation, table-lock, deadlock and
     * unavailable cases each get their own number.
     */
    public final static int dbexcpLockTimeOut =        84000;
    public final static int dbexcpLockPromotionTimeOut = 84001;
    public final static int dbexcpLockEscalationTimeOut = 84002;
    public final static int dbexcpTableLockNotFound = 84003;
    public final static int dbexcpTableLockNotCompatible = 84004;
    public final static int dbexcpLockDeadlock = 84005;
    public final static int dbexcpLockUnavailable = 84006;

    /**
     * Referential-integrity violation is 85000. It differs from the integrity-constraint codes at
     * 26803 and 25412, so each name must be checked on its own.
     */
    public final static int dbexcpRefIntegrityViolation =     85000;

    /* JDBC */
    public final static int dbexcpBlobIOError =                         86000;
    /**
     * The first JDBC run covers 86000–86023 without gaps. Blob and clob I/O codes come first.
     */
    public final static int dbexcpBlobLengthTooLarge =                  86001;
    public final static int dbexcpClobIOError =                         86002;
    public final static int dbexcpClobIOErrorGetAsciiStream =           86003;
    public final static int dbexcpClobLengthTooLarge =                  86004;
    public final static int dbexcpStatementClosed =                     86005;
    public final static int dbexcpResultSetNotAllowed =                 86006;
    public final static int dbexcpSetAutoCommitToFalse =                86007;
    public final static int dbexcpNoStatementsAvailable =               86008;
    public final static int dbexcpMethodNotSupported =                  86009;
    public final static int dbexcpJDBCAPINotSupported =                 86010;
    public final static int dbexcpNoBindVariablesAvailable =            86011;
    public final static int dbexcpObjectNotSerializable =               86012;
    public final static int dbexcpObjectIOException =                   86013;
    public final static int dbexcpBindVaraiblesExceeded =               86014;
    public final static int dbexcpColumnNotExists =                     86015;
    public final static int dbexcpDateFormatError =                     86016;
    public final static int dbexcpNumberFormatError =                   86017;
    public final static int dbexcpInvalidatedResultSet =                86018;
    public final static int dbexcpResultSetIOErrorGetBytes =            86019;
    public final static int dbexcpParserSyntaxError =                   86020;
    public final static int dbexcpResultSetIOException =                   86021;
    public final static int dbexcpPrimitivesIOException =                   86022;
    public final static int dbexcpConnectionURLError =                   86023;

    /* JDBC */
    public final static int dbexcpConnectionIOError = 86027;
    /**
     * A second JDBC run starts at 86027 and continues without gaps to 86047. Values 86024–86026
     * are unused, so the check 86000 <= code <= 86047 spans both runs.
     */
    public final static int dbexcpInvalidRsState = 86028;
    public final static int dbexcpWrongMethod =                  86029;
    public final static int dbexcpCancelled =                  86030;
    public final static int dbexcpInvalidFetchSize = 86031;
    public final static int dbexcpInvalidMaxRows = 86032;
    public final static int dbexcpInvalidMaxFieldSize = 86033;
    public final static int dbexcpResultSetRequired = 86034;
    public final static int dbexcpInvalidTime = 86035;
    public final static int dbexcpTrigAliasNotSupported = 86036;
    public final static int dbexcpTrigSetNotAllowed = 86037;
    public final static int dbexcpAnotherDatabaseAlreadyOpen = 86038;
	public final static int dbexcpWrongPatternProvided =                  86039;
	public final static int dbexcpInvalidParameter =                  86040;
    public final static int dbexcpInvalidArrayParameter = 86041;
	/**
	 * Feature-not-supported is 86042, alongside dbexcpMethodNotSupported (86009),
	 * dbexcpJDBCAPINotSupported (86010) and the runtime dbexcpNotSupported (25006). Four separate
	 * values express unsupported operations.
	 */
	public final static int dbexcpJDBCFeatureNotSupported = 86042;

    public final static int dbexcpJDBCOperationError = 86043;
    public final static int dbexcpJDBCNamedSavepoint = 86044;
    public final static int dbexcpJDBCUnnamedSavepoint = 86045;
    public final static int dbexcpJDBCInvalidObject = 86046;
	public final static int dbexcpParamDoesNotExist = 86047;
    /**
     * Server-control codes occupy 90000–90008. dbexcpSeverShutDown (90000) and
     * dbexcpServerShutdown (90006) are separate values despite their similar names.
     */
    public final static int dbexcpSeverShutDown = 90000;
    public final static int dbexcpSeverShutDownForce = 90001;
    public final static int dbexcpCanNotShutDownServer = 90002;
    public final static int dbexcpDatabaseCreationNotAllowed = 90003;
    public final static int dbexcpMaxDBSizeReached = 90004;
    public final static int dbexcpCanNotShutDownDB = 90005;
    public final static int dbexcpServerShutdown = 90006;
    public final static int dbexcpInvalidDatabaseName  = 90007;
    /**
     * At 90008 this is the highest value in the interface. A new code placed after it keeps every
     * band below unchanged.
     */
    public final static int dbexcpPreviousDBCreateFailed =  90008;
}
