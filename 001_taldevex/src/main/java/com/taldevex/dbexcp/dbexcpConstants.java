/*
 * Defines the integer codes that name the database warnings and errors of the dbexcp package,
 * sorted into numeric bands from 0 up to 90011. The interface has only fields and no methods, so
 * code gets a value either by naming the field or by implementing the interface to bring the names
 * into scope. Each field is implicitly public static final and a compile-time constant, so the
 * Java compiler copies the number into every class that uses it, and changing a value means
 * recompiling those classes. No two fields share a value, so any set of them can serve together as
 * case labels in one switch.
 */
package com.taldevex.dbexcp;

/**
 *<p>
 *
 * <b>Database Exception</b><br>
 *
 * Numeric error codes used by the dbexception module to identify
 *  database exceptions and warnings.<br>
 *
 */


public interface dbexcpConstants
{

    // WARNING CONDITIONS
    public static final int dbexcpSuccessfulCompletion                  = 0; 
    /**
     * Together with dbexcpSuccessfulCompletion, this is one of the only two codes below 501; every
     * other field here is positive and at least 501, so a test against 0 separates the success
     * code from all the rest.
     */
    public static final int dbexcpNoDataFound                           = 1;
    /**
     * 501 and 502 have no neighbours: they sit alone between the two lowest codes and the warning
     * run that starts at 1001.
     */
    public static final int dbexcpSQLException                          = 501;
    public static final int dbexcpSQLWarning                            = 502;
    /**
     * Opens a run from 1001 to 1030 that steps by one with no gaps, 30 values in all.
     */
    public static final int dbexcpWQExprTooLong                         = 1001;
    public static final int dbexcpWDefValueTooLong                      = 1002;
    public static final int dbexcpWDynamicResultSets                    = 1003;
    public static final int dbexcpWAdditionalResultSets                 = 1004;
    public static final int dbexcpWTooManyResultSets                    = 1005;
    public static final int dbexcpWCursorConflict                       = 1006;
    public static final int dbexcpWDisconnectError                      = 1007;
    public static final int dbexcpWNullValueEliminated                  = 1008;
    public static final int dbexcpWStringRightTruncation                = 1009;
    public static final int dbexcpWPrivilegeNotRevoked                  = 1010;
    public static final int dbexcpWRoleNotRevoked                       = 1011;
    public static final int dbexcpWZipBitPadding                        = 1012;
    public static final int dbexcpWSearchCondTooLong                    = 1013;
    public static final int dbexcpWExternalRoutine                      = 1014;
    /**
     * Has a separate code from dbexcpOrderByExpNotFound, which is 15008 in the integrity band, so
     * choosing by the words of the name alone can give the wrong number.
     */
    public static final int dbexcpWOrderByExpNotFound                   = 1015;
    public static final int dbexcpWMismatchInAssignmentTerms            = 1016;
    public static final int dbexcpWOldDB                                = 1017;
    public static final int dbexcpWDBExistsConnecting                   = 1018;
    public static final int dbexcpWDBExistsOverwriting                  = 1019;
    public static final int dbexcpWGrantToDBANotAllowed                 = 1020;
    public static final int dbexcpWGrantToSchemaOwnerNotAllowed        = 1021;
    public static final int dbexcpWCannotGrantPrivToYourGrantor         = 1022;
    public static final int dbexcpWCannotGrantRoleToYourGrantor         = 1023;
    public static final int dbexcpWDefaultRoleNotSet                    = 1024;
    /**
     * dbexcpCursorDowngraded, dbexcpEvalMsg and dbexcpRestrictedVersionMsg have no W after the
     * prefix, yet they fall inside the same 1001 to 1030 run. A search on the W prefix would miss
     * them. The missing spaces around = do not change the value.
     */
    public static final int dbexcpCursorDowngraded                      =1025;
    /**
     * Differs from dbexcpPreviousDBCreateFailed, which is 90008 in the server administration band;
     * the names differ only by the W.
     */
    public static final int dbexcpWPreviousDBCreateFailed               =1026;
    public static final int dbexcpEvalMsg                               =1027;
    public static final int dbexcpRestrictedVersionMsg                  =1028;
    public static final int dbexcpWBinaryDataRightTruncation            =1029;
    /**
     * 1030 closes the warning run. A new warning that keeps the values unique would need a number
     * from 1031 up to 2002, because 2003 opens the next band.
     */
    public static final int dbexcpWReadOnlyDb                           =1030;

    // CONNECTION ERRORS
    public static final int dbexcpNoConnectionExists                    = 2003;
    public static final int dbexcpConnectionRejected                    = 2004;
    public static final int dbexcpConnectionFailure                     = 2006;
    public static final int dbexcpJDBCDriverNotFound                    = 2009;
    /**
     * Has its own code apart from dbexcpQueryTimeout (25038) and the lock time-outs from 84000;
     * each name maps to exactly one number.
     */
    public static final int dbexcpTimeLimitExpired                      = 2012;
    public static final int dbexcpLockedByAnotherProcess                = 2014;
    public static final int dbexcpDataSourceNotFound                    = 2015;
    public static final int dbexcpMismatchClientServerVersions          = 2016;
    public static final int dbexcpServerNewerVersion                    = 2017;
    public static final int dbexcpTriggerUpgradeFailed                  = 2018;
    /**
     * The licence codes come in pairs with and without Default. For 2019 to 2022 the Default form
     * takes the lower number, while for 2025 and 2026 the plain form comes first, so the order
     * cannot be inferred from one pair.
     */
    public static final int dbexcpLicenseFileNotFoundDefault            = 2019;
    public static final int dbexcpLicenseFileNotFound                   = 2020;
    public static final int dbexcpLicenseFileInvalidDefault             = 2021;
    public static final int dbexcpLicenseFileInvalid                    = 2022;
    /**
     * dbexcpVersionNotSame (2023) and dbexcpVersionNotMatch (2028) are two distinct values despite
     * similar names, and neither equals dbexcpInvalidDbVer (76002).
     */
    public static final int dbexcpVersionNotSame                        = 2023;
    public static final int dbexcpEncryptionNotAllowed                  = 2024;
    public static final int dbexcpLicenseFileNotMatching                = 2025;
    public static final int dbexcpLicenseFileNotMatchingDefault         = 2026;
    public static final int dbexcpUpgradeFailed                         = 2027;
    public static final int dbexcpVersionNotMatch                       = 2028;
    public static final int dbexcpUseWithError                          = 2029;
    public static final int dbexcpNodeError                             = 2030;
    /**
     * 2031 is the highest connection code; the syntax band starts at 10001.
     */
    public static final int dbexcpIniFileNotFound                       = 2031;

    // SYNTAX ERRORS
    public static final int dbexcpInvalidSQL                            = 10001;
    public static final int dbexcpMissingEndingDoubleQuote              = 10002;
    public static final int dbexcpMissingEndingSingleQuote              = 10003;
    public static final int dbexcpUnexpectedCharacterFound              = 10004;
    public static final int dbexcpUnexpectedTokenFound                  = 10005;
    public static final int dbexcpExpectedTerm                          = 10006;
    public static final int dbexcpMissingQueryExpression                = 10007;
    public static final int dbexcpNotConstantExpression                 = 10008;
    public static final int dbexcpMissingRelationalOperator             = 10009;
    public static final int dbexcpInvalidSQLDatatype                    = 10010;
    public static final int dbexcpLOBSizeTooLarge                       = 10011;  
    public static final int dbexcpInvalidDefaultValue                   = 10012;
    public static final int dbexcpDefaultValuesFound                    = 10013;
    public static final int dbexcpInvalidBlobFormat                     = 10014;  
    public static final int dbexcpLikeOnlyForCharacters                 = 10015;
    public static final int dbexcpInvalidGrantObjectType                = 10016;
    public static final int dbexcpInvalidGrantPrivilegeType             = 10017;
    public static final int dbexcpInvalidRevokeObjectType               = 10018;
    public static final int dbexcpInvalidRevokePrivilegeType            = 10019;
    public static final int dbexcpInvalidTableBefore                    = 10020;
    public static final int dbexcpInvalidAfterDeleteStatement           = 10021;
    public static final int dbexcpInvalidBeforeDelete                   = 10022;
    public static final int dbexcpInvalidBeforeInsert                   = 10023;
    public static final int dbexcpInvalidAliasValuesEqual               = 10024;  
    public static final int dbexcpNoSuchSetParameter                    = 10025;  
    public static final int dbexcpNoReferentialAction                   = 10026;  
    public static final int dbexcpScaleGPrecision                       = 10027;  
    public static final int dbexcpLobPageSizeTooLarge                   = 10028;
    public static final int dbexcpTooManyPageSizes                      = 10029;
    public static final int dbexcpDupPageSizeDef                        = 10030;
    public static final int dbexcpSizeTooSmall                          = 10031;
    public static final int dbexcpTblPageSizeTooLarge                   = 10032;
    public static final int dbexcpNewValuesStatementTrigger             = 10033;
    public static final int dbexcpInvalidRowTrigger                     = 10034;
    public static final int dbexcpOnlyRoutineInvocationAllowed          = 10035;
    public static final int dbexcpInvalidTriggerAliasNameUsed           = 10036;  
    public static final int dbexcpTableNotFoundForTrigger               = 10037;  
    public static final int dbexcpInvalidInsertTrigger                  = 10038;  
    public static final int dbexcpInvalidDeleteTrigger                  = 10039;  
    public static final int dbexcpTriggerAliasExists                    = 10040;  
    public static final int dbexcpInvalidStatementTrigger               = 10041;  
    public static final int dbexcpInvalidBeforeTrigger                  = 10042;  
    public static final int dbexcpInvalidParameterMode                  = 10043;  
    public static final int dbexcpNoColumnsExistForConstraint           = 10044; 
    public static final int dbexcpFloatPrecisionGreaterSizeNotAllowed   = 10045;
    public static final int dbexcpInvalidRightJoin                      = 10046;  
    public static final int dbexcpViewTextTooLong                       = 10047;  
    public static final int dbexcpViewContainsParameter                 = 10048;  
    public static final int dbexcpDifferentUnionTypes                   = 10049;
    public static final int dbexcpInvalidDatatypeForIdentity            = 10050;  
    public static final int dbexcpInvalidIdentityValue                  = 10051;  
    public static final int dbexcpDuplicateIdentityColumn               = 10052;  
    public static final int dbexcpGeneratedKeysLimitReached             = 10053;  
    public static final int dbexcpIdentityColumnNoUpdate                = 10054;  
    public static final int dbexcpTriggerStmtNotAllowed                 = 10055; 
    public static final int dbexcpTriggerCompilationErr                 = 10056; 
    public static final int dbexcpConstantAllowedInValues               = 10057; 
    public static final int dbexcpUnterminatedComment                   = 10058; 
    public static final int dbexcpIndexRowTooLong                       = 10059; 
    public static final int dbexcpColumnNameIsReservedWord              = 10060;
	/**
	 * Some lines are indented with tabs rather than spaces. That changes only the layout, since
	 * the compiler reads only the name and the value after =.
	 */
	public static final int dbexcpSubQueryNotAllowedInTrigger           = 10061;
	public static final int dbexcpInvalidLocale                         = 10062;
    public static final int dbexcpInvalidDeferrableConstraint			= 10063;
    public static final int dbexcpDeferredUniqueConstraintNotSupported  = 10064;
    public static final int dbexcpConstraintIsNotDeferrable				= 10065;
    public static final int dbexcpIndexKeyTooLong                       = 10066;
    /**
     * 10067 closes the syntax run; the next free number that keeps the run unbroken is 10068.
     */
    public static final int dbexcpCaseAllResultsNull                    = 10067;

    // INTEGRITY VIOLATIONS
    public static final int dbexcpDataDictionary                        = 15000;
    public static final int dbexcpAccessRuleViolation                   = 15001;
    public static final int dbexcpDependentConstraintsExist             = 15002;
    public static final int dbexcpAmbiguousColumnReference               = 15003;
    public static final int dbexcpColumnNotFoundInTable                 = 15004;
    public static final int dbexcpTableNameTwice                        = 15005;
    public static final int dbexcpInvalidTable                          = 15006;
    public static final int dbexcpInvalidOrderByNumber                  = 15007;
    public static final int dbexcpOrderByExpNotFound                    = 15008;
    public static final int dbexcpTableNotFound                         = 15009;
    public static final int dbexcpIndexNotFound                         = 15010;
    public static final int dbexcpTableExists                           = 15011;
    public static final int dbexcpIndexExists                           = 15012;
    public static final int dbexcpSchemaNotFound                        = 15013;
    public static final int dbexcpColumnTooLong                         = 15014;
    public static final int dbexcpMultiplePrimaryKeys                   = 15015;
    public static final int dbexcpKeyColumnNull                         = 15016;
    public static final int dbexcpForeignKeyNotExist                    = 15017;
    public static final int dbexcpUndefinedColumn                       = 15018;
    public static final int dbexcpDuplicateColumn                       = 15019;
    public static final int dbexcpNotGroupColumn                        = 15020;
    public static final int dbexcpDatabaseNotFound                      = 15021;
    public static final int dbexcpUserNotFound                          = 15022;
    public static final int dbexcpRoutineNotFound                       = 15023;
    public static final int dbexcpTriggerNotFound                       = 15024;
    public static final int dbexcpNoRoutineFound                        = 15025;
    public static final int dbexcpRoutineAlreadyExists                  = 15026;
    public static final int dbexcpTriggerAlreadyExists                  = 15027;
    public static final int dbexcpRoutineRuntimeException               = 15028;  
    public static final int dbexcpRoutineMethodNotFound                 = 15029;
    public static final int dbexcpRoutineNullParameterException         = 15030;    
    public static final int dbexcpRoutineNameError                      = 15031;
    public static final int dbexcpInvalidJoinColumnReference            = 15032;
    public static final int dbexcpCreateOpenDatabase                    = 15033;
    /**
     * Follows 15033 directly in the source, so 15034 is not assigned here.
     */
    public static final int dbexcpIncompatibleTypesInUnion               = 15035;
    public static final int dbexcpNumberOfExpressionsDifferentInUnion   = 15036;
    /**
     * dbexcpSchemaIdNotFound (15037) and dbexcpTableIdNotFound (15038) are separate from
     * dbexcpSchemaNotFound (15013) and dbexcpTableNotFound (15009).
     */
    public static final int dbexcpSchemaIdNotFound                      = 15037;

    public static final int dbexcpTableIdNotFound                       = 15038;
    public static final int dbexcpUpdateSetDifferentNumber              = 15039;
    public static final int dbexcpRoutineSpecificSchemaMismatch         = 15040;
    /**
     * The step from 15040 to 15042 leaves 15041 unassigned.
     */
    public static final int dbexcpNoPrimaryForeignKeysPair              = 15042;
    public static final int dbexcpInvalidNegateDataType                 = 15043;
    public static final int dbexcpPrimaryKeyDefaultNull                 = 15044;
    public static final int dbexcpInvalidConstraintType                 = 15045;
    /**
     * dbexcpRoutineNotFound (15023), dbexcpNoRoutineFound (15025) and this field (15046) are three
     * distinct codes, so a handler that checks one will not match the other two.
     */
    public static final int dbexcpRoutineNotFound2                      = 15046;
    public static final int dbexcpInvalidFKColCnt                       = 15047;
    public static final int dbexcpInvalidFKColMismatch                  = 15048;
    /**
     * The schema create and drop variants (15049, 15050) are distinct from
     * dbexcpAccessRuleViolation (15001) and dbexcpRoleAccessRuleViolation (15079).
     */
    public static final int dbexcpAccessRuleViolationSchemaCreate       = 15049;
    public static final int dbexcpAccessRuleViolationSchemaDrop         = 15050;
    public static final int dbexcpConstraintColumnNotFound              = 15051;
    public static final int dbexcpColumnMultiUseInConstraint            = 15052;
    /**
     * Uses the same words as dbexcpLanguageRoutineBodyMismatch (15059) in a different order, but
     * the two carry different numbers.
     */
    public static final int dbexcpRoutineBodyLanguageMismatch           = 15053;
    /**
     * The step from 15053 to 15055 leaves 15054 unassigned.
     */
    public static final int dbexcpNotFullyQualifiedUsingClause          = 15055;

    /**
     * From 15055 up to 15123 the values run without a gap.
     */
    public static final int dbexcpConstraintNotFound                    = 15056;
    public static final int dbexcpConstraintExists                      = 15057;
    public static final int dbexcpNoPrimaryKeyFound                     = 15058;
    public static final int dbexcpLanguageRoutineBodyMismatch           = 15059;
    public static final int dbexcpRoutineNotOutParameter                = 15060;
    public static final int dbexcpRoutineTypesAllowed                   = 15061;
    public static final int dbexcpDuplicateNaturalJoinColumn            = 15062;
    public static final int dbexcpAmbiguousUsingJoinColumn              = 15063;
    public static final int dbexcpAmbiguousViewColumnName               = 15064;
    public static final int dbexcpNumViewColsMismatch                   = 15065;
    public static final int dbexcpViewNotAllowed                        = 15066;
    public static final int dbexcpRefConstraintReferencesView           = 15067;
    public static final int dbexcpViewNotUpdateable                     = 15068;
    public static final int dbexcpSimilarIndexExists                    = 15069;
    public static final int dbexcpDependentViewExists                   = 15070;
    public static final int dbexcpIllegalUserOrRoleName                 = 15071;
    public static final int dbexcpUserOrRoleNotFound                    = 15072;
    public static final int dbexcpRoleAlreadyExists                     = 15073;
    public static final int dbexcpRoleGrantCycle                        = 15074;
    public static final int dbexcpCurrentRoleIsNull                     = 15075;
    /**
     * The three predefined user, role and owner codes occupy 15076 to 15078 in order.
     */
    public static final int dbexcpCannotDropPredefinedUser              = 15076;
    public static final int dbexcpCannotDropPredefinedRole              = 15077;
    public static final int dbexcpCannotDropDBOwner                     = 15078;
    public static final int dbexcpRoleAccessRuleViolation               = 15079;
    public static final int dbexcpGrantPrivViolation                    = 15080;
    public static final int dbexcpGrantRoleViolation                    = 15081;
    /**
     * The dependent privilege and grantee codes span 15082 to 15086. The dependent object codes
     * follow later at 15090 to 15094, and dependent views at 15099.
     */
    public static final int dbexcpDependentTablePrivExists              = 15082;
    public static final int dbexcpDependentColumnPrivExists             = 15083;
    public static final int dbexcpDependentRoutinePrivExists            = 15084;
    public static final int dbexcpDependentRoleExists                   = 15085;
    public static final int dbexcpDependentUserExists                   = 15086;
    public static final int dbexcpNotAuthorized                         = 15087;
    public static final int dbexcpMustBeDBA                             = 15088;
    public static final int dbexcpIndexAndTableSchemaNotSame            = 15089;
    public static final int dbexcpDependentIndexesExist                 = 15090;    
    public static final int dbexcpDependentRoutinesExist                = 15091;
    public static final int dbexcpDependentSchemasExist                 = 15092;
    public static final int dbexcpDependentTablesExist                  = 15093;
    public static final int dbexcpDependentTriggersExist                = 15094;
    public static final int dbexcpInvalidPassword                       = 15095;
    /**
     * Distinct from dbexcpUserAlreadyExists (25227) and dbexcpRoleAlreadyExists (15073); each name
     * keeps its own value.
     */
    public static final int dbexcpPredefinedUserAlreadyExists           = 15096;
    public static final int dbexcpTableChanged                          = 15097;
    public static final int dbexcpRoutineMustBeStatic                   = 15098;
    public static final int dbexcpDependentViewsExist                   = 15099;
    public static final int dbexcpRenameTableSchemaInvalid              = 15100;
    public static final int dbexcpRenameTableNameExists                 = 15101;  
    public static final int dbexcpTempTableNotAllowed                   = 15102;
    public static final int dbexcpPrimaryKeyRequired                    = 15103;
    public static final int dbexcpPrimaryKeyAlreadyExists               = 15104;
    public static final int dbexcpPrimaryKeyCannotBeDropped             = 15105;
    public static final int dbexcpColumnCannotBeDropped                 = 15106;
    public static final int dbexcpIdentityColumnNotAllowed              = 15107;
    public static final int dbexcpTempKeySequencedTabsNotSupported      = 15108;  
    public static final int dbexcpForUpdateNotAllowed                   = 15109; 
    public static final int dbexcpAmbiguousOrderByReference             = 15110; 
    public static final int dbexcpTableStructureNotMatch                = 15111;
    public static final int dbexcpCallStatementRequired                 = 15112;
    public static final int dbexcpRoutineInvalidParamIndex              = 15113;

    /**
     * The alter restrictions take the unbroken run 15114 to 15119. The extra space before = on
     * dbexcpCantAlterToNull has no effect.
     */
    public static final int dbexcpCantAlterDataType                     = 15114;
    public static final int dbexcpCantDecDataLength                     = 15115;
    public static final int dbexcpCantAlterColUsedInRC                  = 15116;
    public static final int dbexcpCantAlterDefValInIndexTable           = 15117;
    public static final int dbexcpCantAlterThisDataLength               = 15118;
    public static final int dbexcpCantAlterToNull                        = 15119;
    public static final int dbexcpIncompatibleTypesInCase               = 15120;
    public static final int dbexcpRenameColumnNameExists                = 15121;
    /**
     * dbexcpDependentConstraintsExist2 (15122) and dbexcpDependentTriggersExist2 (15123) are
     * separate from dbexcpDependentConstraintsExist (15002) and dbexcpDependentTriggersExist
     * (15094). Code that compares against one will not match its numbered twin.
     */
    public static final int dbexcpDependentConstraintsExist2            = 15122;
    public static final int dbexcpDependentTriggersExist2               = 15123;

    /**
     * The band resumes at 15300 after 15123. 15301 is skipped, so the schema codes are 15300,
     * 15302 and 15303.
     */
    public static final int dbexcpInvalidSchema                         = 15300;
    public static final int dbexcpInvalidSchemaList                     = 15302;
    public static final int dbexcpInvalidSchemaUser                     = 15303;

    /**
     * 15304 is the highest integrity code and the last value below the query band at 20000.
     */
    public static final int dbexcpTruncateTableCheckFailed              =15304;

    // QUERY ERRORS
    public static final int dbexcpQueryError                            = 20000;
    public static final int dbexcpNoPlanDueToHalloweenProb              = 20001;
    public static final int dbexcpNoPlanDueToForcedJoinOrder            = 20002;
    public static final int dbexcpNoPlanGenerated                       = 20003;
    /**
     * Differs from dbexcpInternalError (25033) and dbexcpCatalogsIntErr (40001).
     */
    public static final int dbexcpOptimizerInternalError                = 20004;

    // RUNTIME EXECUTION ERRORS
    public static final int dbexcpRuntimeExecution                      = 25000;
    public static final int dbexcpRTEBind                               = 25001;
    public static final int dbexcpRTEDescribe                           = 25002;
    public static final int dbexcpRTEFetch                              = 25003;
    public static final int dbexcpMarkerMismatch                        = 25004;
    public static final int dbexcpInvalidBooleanValue                   = 25005;
    public static final int dbexcpNotSupported                          = 25006;
    public static final int dbexcpCastResultType                        = 25007;
    /**
     * Distinct from dbexcpDENullValueNotAllowed (25204), dbexcpERNullValueNotAllowed (25306) and
     * dbexcpDENullRowNotAllowed (25225); all four can appear together as switch cases.
     */
    public static final int dbexcpNullNotAllowed                        = 25008;
    /**
     * dbexcpLogOffInTxn is 25009 and dbexcpLogOnInTxn is 25020; they are not adjacent.
     */
    public static final int dbexcpLogOffInTxn                           = 25009;
    public static final int dbexcpInvStmtForPlanOnly                    = 25010;
    public static final int dbexcpNotSingleScalarValue                  = 25011;
    public static final int dbexcpInvalidResultSet                      = 25012;
    public static final int dbexcpRTEGetResultSet                       = 25013;
    public static final int dbexcpUserSignalStatementInvoked            = 25014;
    public static final int dbexcpInvalidConversion                     = 25015;
    public static final int dbexcpDefaultValueRequired                  = 25016;
    public static final int dbexcpInvalidResultSetType                  = 25017;
    public static final int dbexcpInvalidResultSetCType                 = 25018;
    public static final int dbexcpInvalidResultSetMethod                = 25019;
    public static final int dbexcpLogOnInTxn                            = 25020;
    public static final int dbexcpInvalidIsolationAccessCombo           = 25021;
    /**
     * dbexcpInvalidConnection (25022) and dbexcpNoConnectionFound (25023) are separate from
     * dbexcpNoConnectionExists (2003) in the connection band.
     */
    public static final int dbexcpInvalidConnection                     = 25022;
    public static final int dbexcpNoConnectionFound                     = 25023;
    public static final int dbexcpXATranExist                           = 25024;
    public static final int dbexcpXATranNotFound                        = 25025;
    public static final int dbexcpXAInvalidScan                         = 25026;
    public static final int dbexcpTxnInUse                              = 25027;
    public static final int dbexcpSetTransactionFailed                  = 25028;
    public static final int dbexcpNotToolsBackup                        = 25029;
    public static final int dbexcpInvalidBackupClass                    = 25030;
    public static final int dbexcpBackupSecurityViolation               = 25031;
    public static final int dbexcpBackupError                           = 25032;
    public static final int dbexcpInternalError                         = 25033;
    public static final int dbexcpTempTableInUse                        = 25034;

    public static final int dbexcpBackupCancelled                       = 25035;
    public static final int dbexcpBackupInProgress                      = 25036;
    public static final int dbexcpSpSecurity                            = 25037; 
    public static final int dbexcpQueryTimeout                          = 25038;
    public static final int dbexcpQueryCancelled                        = 25039;
    /**
     * dbexcpInvalidReadOnlyDb1 (25040) and dbexcpInvalidReadOnlyDb2 (25041) are two codes, and
     * neither equals dbexcpWReadOnlyDb (1030).
     */
    public static final int dbexcpInvalidReadOnlyDb1                    = 25040;
    public static final int dbexcpInvalidReadOnlyDb2                    = 25041;

    // cursor error
    public static final int dbexcpAmbigousCursorName                    = 25101;
    public static final int dbexcpInvalidCursorName                     = 25102;
    public static final int dbexcpCursorSensitivityRejected             = 25103;
    public static final int dbexcpCursorSensitivityFailed               = 25104;
    public static final int dbexcpInvalidCursorState                    = 25105;
    public static final int dbexcpCursorOperationFailed                 = 25106;
    public static final int dbexcpCursorUpdateFailed                    = 25107;
    public static final int dbexcpNotOnValidRow                         = 25108;

    //DATA EXCEPTION ERRORS
    public static final int dbexcpDEStringRightTruncation               = 25201;
    /**
     * Distinct from the warning dbexcpWStringRightTruncation (1009); the two names differ only in
     * the DE and W parts.
     */
    public static final int dbexcpDENullValueNoIndicator                = 25202;
    public static final int dbexcpDENumericValueRange                   = 25203;
    public static final int dbexcpDENullValueNotAllowed                 = 25204;
    public static final int dbexcpDEErrorInAssignment                   = 25205;
    public static final int dbexcpDEInvalidDatetimeFormat               = 25206;
    public static final int dbexcpDEDatetimeOverflow                    = 25207;
    public static final int dbexcpDEInvalidTimezone                     = 25208;
    public static final int dbexcpDEInvalidIndicatorValue               = 25209;
    public static final int dbexcpDESubstringError                      = 25210;
    public static final int dbexcpDEDivisionByZero                      = 25211;
    public static final int dbexcpDEInvalidUpdateValue                  = 25212;
    public static final int dbexcpDEIntervalOverflow                    = 25213;
    public static final int dbexcpDEInvalidCharCast                     = 25214;
    public static final int dbexcpDEInvalidEscapeChar                   = 25215;
    /**
     * 25218 stands alone between the gaps at 25216, 25217 and 25219.
     */
    public static final int dbexcpDEInvalidParameterValue               = 25218;
    public static final int dbexcpDEStringLengthMismatch                = 25220;
    public static final int dbexcpDETrimError                           = 25221;

    public static final int dbexcpDERowAlreadyExists                    = 25222;
    public static final int dbexcpDENullValueInTarget                   = 25223;
    public static final int dbexcpDEInvalidExpression                   = 25224;
    public static final int dbexcpDENullRowNotAllowed                   = 25225;
    public static final int dbexcpDENoApplicableCastOperator            = 25226;
    /**
     * dbexcpUserAlreadyExists, dbexcpSchemaAlreadyExists and dbexcpDuplicateRow carry no DE in
     * their names but take 25227 to 25229 inside the data exception run.
     */
    public static final int dbexcpUserAlreadyExists                     = 25227;
    public static final int dbexcpSchemaAlreadyExists                   = 25228;
    public static final int dbexcpDuplicateRow                          = 25229;
    public static final int dbexcpDEInvalidBlobDataLength               = 25230;

    public static final int dbexcpDEBinaryData                          = 25231; 
    public static final int dbexcpDECharacterData                       = 25232; 

    public static final int dbexcpDEInvalidClobDataLength               = 25233;
    /**
     * 25234 closes the data exception band; 25301 starts the next one.
     */
    public static final int dbexcpIndexOrgLargeLobsNotSupported         = 25234;
 


    // CONTAINING SQL/MODIFYING SQL/READING SQL stuff
    public static final int dbexcpERContainingSQLDisallowed             = 25301;
    public static final int dbexcpERModifyingSQLDisallowed              = 25302;
    public static final int dbexcpERProhibitedSQLStmt                   = 25303;
    public static final int dbexcpERReadingSQLDisallowed                = 25304;
    public static final int dbexcpERInvalidSQLStateReturned             = 25305;
    public static final int dbexcpERNullValueNotAllowed                 = 25306;  
    public static final int dbexcpSRModifyingSQLDisallowed              = 25307;
    public static final int dbexcpSRProhibitedSQLStmt                   = 25308;
    public static final int dbexcpSRReadingSQLDisallowed                = 25309;
    public static final int dbexcpSRNoReturnStatementExecuted           = 25310; 




    // INVALID TRANSACTION INITIATION 
    public static final int dbexcpInvalidTransactionInitiation          = 25401;
    public static final int dbexcpITSActiveSQLX                         = 25402;
    public static final int dbexcpITSBranchXactive                      = 25403;
    public static final int dbexcpITSAccessMode                         = 25404;
    public static final int dbexcpITSIsolationLevel                     = 25405;
    public static final int dbexcpITSNoActiveSQLX                       = 25406;
    public static final int dbexcpITSReadOnlySQLX                       = 25407;
    public static final int dbexcpITSMixingSchemaDataStmts              = 25408; 
    public static final int dbexcpITSHeldCursorIsolationLevel           = 25409;
    public static final int dbexcpITSInvalidXTermination                = 25410;  
    // TRANSACTION ROLLBACK  
    public static final int dbexcpXRBSerializationFailure               = 25411;  
    public static final int dbexcpXRBIntegrityConstraintViolation       = 25412;  
    public static final int dbexcpXRBCompletionUnknown                  = 25413;
    public static final int dbexcpXRBTriggeredActionExcept              = 25414;
    // SAVEPOINTS AND STATEMENT STATE
    public static final int dbexcpSavepointSpecificationExcept          = 25415;  
    public static final int dbexcpTooManySavepoints                     = 25416;  
    public static final int dbexcpStmtNotAllowed                        = 25417;
    public static final int dbexcpDataLogOff                            = 25418;
    /**
     * Only one of several IO-named codes; dbexcpFileIOError (75000), dbexcpSortIOException
     * (77003), dbexcpNetIOException (83002) and the result set IO codes from 86019 all have
     * different numbers.
     */
    public static final int dbexcpIOException                           = 25419;

    // Trigger Action Exception
    public static final int dbexcpTriggerActionException                = 25501;


    // TRIGGER ERRORS
    public static final int dbexcpTriggerDataChangeViolation            = 25702;
    public static final int dbexcpTriggerExceedMaxRecursionLevel        = 25703;

    // CARDINALITY AND CONSTRAINT VIOLATIONS
    public static final int dbexcpCardinalityViolation                  = 26801;
    public static final int dbexcpWithCheckOptionViolation              = 26802;
    public static final int dbexcpIntegrityConstraintViolation          = 26803;

    // XA EXCEPTIONS
    public static final int dbexcpXA_RBBASE                             = 28000;
    public static final int dbexcpXA_RBROLLBACK                         = 28001;
    public static final int dbexcpXA_RBCOMMFAIL                         = 28002;
    public static final int dbexcpXA_RBDEADLOCK                         = 28003;
    public static final int dbexcpXA_RBINTEGRITY                        = 28004;
    public static final int dbexcpXA_RBOTHER                            = 28005;
    public static final int dbexcpXA_RBPROTO                            = 28006;
    public static final int dbexcpXA_RBTIMEOUT                          = 28007;
    public static final int dbexcpXA_RBTRANSIENT                        = 28008;
    public static final int dbexcpXA_RBEND                              = 28009;
    public static final int dbexcpXA_NOMIGRATE                          = 28010;
    public static final int dbexcpXA_HEURHAZ                            = 28011;
    public static final int dbexcpXA_HEURCOM                            = 28012;
    public static final int dbexcpXA_HEURRB                             = 28013;
    public static final int dbexcpXA_HEURMIX                            = 28014;
    public static final int dbexcpXA_RETRY                              = 28015;
    public static final int dbexcpXA_RDONLY                             = 28016;
    public static final int dbexcpXAER_ASYNC                            = 28017;
    public static final int dbexcpXAER_RMERR                            = 28018;
    public static final int dbexcpXAER_NOTA                             = 28019;
    public static final int dbexcpXAER_INVAL                            = 28020;
    public static final int dbexcpXAER_PROTO                            = 28021;
    public static final int dbexcpXAER_RMFAIL                           = 28022;
    public static final int dbexcpXAER_DUPID                            = 28023;
    public static final int dbexcpXAER_OUTSIDE                          = 28024;

    // INDEX EXCEPTION
    public static final int dbexcpIndexFieldNotMatch                    = 35000;
    
    // CO EXCEPTION
    public static final int dbexcpCatalogsError                         = 40000;
    public static final int dbexcpCatalogsIntErr                        = 40001;

    // Space Manager Exception
    public static final int dbexcpSpaceMgrError                         = 45000;

    // CA EXCEPTION
    public static final int dbexcpCacheErrFull                          = 50000;
    public static final int dbexcpCacheErrIOError                       = 50001;
    /**
     * dbexcpCacheDatabaseNotFound (50006) and dbexcpCacheServerDatabaseNotFound (50007) are
     * separate from dbexcpDatabaseNotFound (15021).
     */
    public static final int dbexcpCacheDatabaseNotFound                 = 50006;
    public static final int dbexcpCacheServerDatabaseNotFound           = 50007;
    public static final int dbexcpCacheDatabaseAlreadyExists            = 50008;
    public static final int dbexcpCacheFileOverflow                     = 50011;
    public static final int dbexcpCacheFileIntegrityError               = 50012;
    public static final int dbexcpCacheFileOpenError                    = 50013;

    // TM EXCEPTION
    public static final int dbexcpTransactionMgrError                   = 55000;

    // LOG EXCEPTION
    public static final int dbexcpLogMgrError                           = 60000;
    public static final int dbexcpLogFileEOFException                   = 60001;

    // RECOVERY EXCEPTION
    public static final int dbexcpRecoveryMgrError                      = 65000;
    public static final int dbexcpInconsistentLog                       = 65001;

    //  UE EXCEPTION
    public static final int dbexcpUnisyncCmdInternalError               = 70000;
    public static final int dbexcpFilterTableNotSpecified               = 70001;
    public static final int dbexcpUnisyncTableNotFound                  = 70002;
    public static final int dbexcpUnisyncNoPrimaryKeys                  = 70003;
    public static final int dbexcpUnisyncOutOfMemScopeDelRowList        = 70004;
    public static final int dbexcpUnisyncKeyColEntryNotFound            = 70005;

    // FI EXCEPTION
    public static final int dbexcpFileIOError                           = 75000;
    public static final int dbexcpUnsupportedEncodingException          = 75001;
    public static final int dbexcpLicenseFileIOError                    = 75002;
    public static final int dbexcpInvalidLicenseFile                    = 75003;

    // Dbgateway exception
    public static final int dbexcpDbgaErrorOnPropertiesFile             = 76000;

    // Cryptography exception
    public static final int dbexcpCryptoError                           = 76001;

    // database verion and current version of tool does not match
    public static final int dbexcpInvalidDbVer                          = 76002;

    /**
     * The sort codes 77000 to 77003 follow the version code with no heading of their own.
     */
    public static final int dbexcpSortOutOfMemory                       = 77000;
    public static final int dbexcpSortNoSuchElement                     = 77001;
    public static final int dbexcpSortClassCastException                = 77002;
    public static final int dbexcpSortIOException                       = 77003;
         
    // DT EXCEPTION
    public static final int dbexcpDtClassCastException                  = 78000;
    public static final int dbexcpUnknownMarkerType                     = 78001;
    public static final int dbexcpInvalidOperandType                    = 78002;
    public static final int dbexcpInvalidNumberFormat                   = 78003;
    public static final int dbexcpDefaultValueConvertError              = 78004;
    public static final int dbexcpMismatchedLocale                      = 78005;
    public static final int dbexcpInvalidScalarFuncArgDataType          = 78006;
    public static final int dbexcpInvalidScalarFuncArgValue             = 78007;
    public static final int dbexcpRangeCompNotAllowedForBlobs           = 78008;

    // DB INIT EXCEPTION
    public static final int dbexcpDBInitException                       = 79001;
    /**
     * Distinct from dbexcpCacheDatabaseAlreadyExists (50008).
     */
    public static final int dbexcpDBAlreadyExists                       = 79002;

    /**
     * 81000 is the only value between 79002 and the LOB band.
     */
    public static final int dbexcpInsertFailure                         = 81000;

    //LOB Exceptions
    
    public static final int dbexcpLobOffsetOutOfRange                   = 82000;
    public static final int dbexcpLobReadFailure                        = 82001;
    public static final int dbexcpDataIsStream                          = 82002;
    public static final int dbexcpLobTooLargeForConversion              = 82003;

    public static final int dbexcpNetNoServerSideShadowObject           = 83000;
    public static final int dbexcpNetNoMethodOfThisName                 = 83001;
    public static final int dbexcpNetIOException                        = 83002;
    public static final int dbexcpNetMaxConnectionsExceeded             = 83003;

    /**
     * The lock codes run unbroken from 84000 to 84006. They differ from dbexcpTimeLimitExpired
     * (2012) and dbexcpQueryTimeout (25038).
     */
    public static final int dbexcpLockTimeOut                           = 84000;
    public static final int dbexcpLockPromotionTimeOut                  = 84001;
    public static final int dbexcpLockEscalationTimeOut                 = 84002;
    public static final int dbexcpTableLockNotFound                     = 84003;
    public static final int dbexcpTableLockNotCompatible                = 84004;
    public static final int dbexcpLockDeadlock                          = 84005;
    public static final int dbexcpLockUnavailable                       = 84006;

    /**
     * 85000 is the only value in its band.
     */
    public static final int dbexcpRefIntegrityViolation                 = 85000;

    /**
     * This band runs from 86000 to 86023 and then from 86027 to 86047, 45 values in all. 86024 to
     * 86026 are not assigned.
     */
    public static final int dbexcpBlobIOError                           = 86000;
    public static final int dbexcpBlobLengthTooLarge                    = 86001;
    public static final int dbexcpClobIOError                           = 86002;
    public static final int dbexcpClobIOErrorGetAsciiStream             = 86003;
    public static final int dbexcpClobLengthTooLarge                    = 86004;
    public static final int dbexcpStatementClosed                       = 86005;
    public static final int dbexcpResultSetNotAllowed                   = 86006; 
    public static final int dbexcpSetAutoCommitToFalse                  = 86007; 
    public static final int dbexcpNoStatementsAvailable                 = 86008;
    public static final int dbexcpMethodNotSupported                    = 86009;
    public static final int dbexcpJDBCAPINotSupported                   = 86010;
    public static final int dbexcpNoBindVariablesAvailable              = 86011;
    public static final int dbexcpObjectNotSerializable                 = 86012;
    public static final int dbexcpObjectIOException                     = 86013;       
    public static final int dbexcpBindVaraiblesExceeded                 = 86014;
    /**
     * Distinct from dbexcpColumnNotFoundInTable (15004) and dbexcpUndefinedColumn (15018).
     */
    public static final int dbexcpColumnNotExists                       = 86015;
    public static final int dbexcpDateFormatError                       = 86016;
    public static final int dbexcpNumberFormatError                     = 86017;
    public static final int dbexcpInvalidatedResultSet                  = 86018;
    public static final int dbexcpResultSetIOErrorGetBytes              = 86019;
    /**
     * Separate from dbexcpInvalidSQL (10001) and the rest of the syntax band.
     */
    public static final int dbexcpParserSyntaxError                     = 86020;
    public static final int dbexcpResultSetIOException                  = 86021;
    public static final int dbexcpPrimitivesIOException                 = 86022;
    public static final int dbexcpConnectionURLError                    = 86023;
    /**
     * Resumes the band at 86027 after 86023.
     */
    public static final int dbexcpConnectionIOError                     = 86027;
    public static final int dbexcpInvalidRsState                        = 86028;
    public static final int dbexcpWrongMethod                           = 86029;
    public static final int dbexcpCancelled                             = 86030;
    public static final int dbexcpInvalidFetchSize                      = 86031;
    public static final int dbexcpInvalidMaxRows                        = 86032;
    public static final int dbexcpInvalidMaxFieldSize                   = 86033;
    public static final int dbexcpResultSetRequired                     = 86034;
    public static final int dbexcpInvalidTime                           = 86035;
    public static final int dbexcpTrigAliasNotSupported                 = 86036;
    public static final int dbexcpTrigSetNotAllowed                     = 86037;
    public static final int dbexcpAnotherDatabaseAlreadyOpen            = 86038;
    public static final int dbexcpWrongPatternProvided					= 86039;
	public static final int dbexcpInvalidParameter                      = 86040;
	public static final int dbexcpInvalidArrayParameter              = 86041;
	public static final int dbexcpJDBCFeatureNotSupported              = 86042;
	public static final int dbexcpJDBCOperationError					= 86043;
	public static final int dbexcpJDBCNamedSavepoint					= 86044;
	public static final int dbexcpJDBCUnnamedSavepoint					= 86045;
	public static final int dbexcpJDBCInvalidObject						= 86046;
	/**
	 * 86047 is the highest value in this band; the server band starts at 90000.
	 */
	public static final int dbexcpParamDoesNotExist						= 86047;

    // SERVER AND DATABASE ADMINISTRATION
    public static final int dbexcpServerShutDown                        = 90000;
    public static final int dbexcpServerShutDownForce                   = 90001;
    public static final int dbexcpCanNotShutDownServer                  = 90002;
    public static final int dbexcpDatabaseCreationNotAllowed            = 90003;
    public static final int dbexcpMaxDBSizeReached                      = 90004;
    public static final int dbexcpCanNotShutDownDB                      = 90005;
    /**
     * dbexcpServerShutdown (90006) and dbexcpServerShutDown (90000) differ only in the case of one
     * letter. Java names are case-sensitive, so both compile, and typing the wrong case yields the
     * other number without any error.
     */
    public static final int dbexcpServerShutdown                        = 90006;
    public static final int dbexcpInvalidDatabaseName                   = 90007;
    /**
     * Distinct from the warning dbexcpWPreviousDBCreateFailed (1026).
     */
    public static final int dbexcpPreviousDBCreateFailed                = 90008;
    /**
     * dbexcpInvalidDatabaseName (90007) and dbexcpInvalidDatabaseName2 (90009) are two codes with
     * 90008 between them.
     */
    public static final int dbexcpInvalidDatabaseName2                  = 90009;
	/**
	 * The Xa forms (90010, 90011) are separate from dbexcpCanNotShutDownServer (90002) and
	 * dbexcpCanNotShutDownDB (90005). 90011 is the highest value in the interface.
	 */
	public static final int dbexcpCanNotShutDownServerXa                   = 90010;
	public static final int dbexcpCanNotShutDownDbXa                   = 90011;
}
