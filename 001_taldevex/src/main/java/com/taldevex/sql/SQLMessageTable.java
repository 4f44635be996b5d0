/*
 * Holds a fixed lookup table that pairs numeric error codes with a five-character SQLState and a
 * message text drawn from a resource bundle. The interface declares no methods, so it is only a
 * holder for constants. Both fields are implicitly public, static and final, which means any class
 * that implements or references the interface reads the same table. The bundle is fetched first,
 * and every row then calls it once while the interface is being initialized. After that, the table
 * is just data that other code scans to turn a code into its SQLState and text.
 */
package com.taldevex.sql;

import com.taldevex.i18n.i18nManager;
import com.taldevex.i18n.i18nResourceBundle;

/**
*
* This interface holds the SQL message table: each row maps an error code
* to its SQLState and its localized message.
*
*/

public interface SQLMessageTable
{
    /**
     * This bundle supplies the third column of every row below. It has to be declared above the
     * array, because Java initializes interface fields in textual order. Moving it below would
     * make each reference to it in the array an illegal forward reference, and the code would not
     * compile. Each key is looked up only once, during initialization, so the stored strings do
     * not change afterwards.
     */
    static final i18nResourceBundle m_Resource = i18nManager.getBundle("com.taldevex.sql.SQLMessagesResource");

    /**
     * Each row has three cells in a fixed order: index 0 is the Integer code, index 1 the SQLState
     * String and index 2 the message from the bundle. Readers must cast by position, since the
     * element type is Object. The reference is final, but the rows and cells can still be
     * reassigned. Codes are not unique. For example, 2006 first maps to 08006 and reappears later
     * with 08007. SQLStates repeat as well: ZZEXC is used for 501 and for every code from 28000 to
     * 28024. The rows ascend by code only up to 90011, and the appended rows start again at 1011,
     * so the array as a whole is not sorted by code.
     */
    Object m_SQLMessages[][] =  {
                            {
                                new Integer(0),
                                "00000",
                                m_Resource.getString("dbexcpSuccessfulCompletion")},

                            {
                                new Integer(1),
                                "02000",
                                m_Resource.getString("dbexcpNoDataFound")},

                            {
                                new Integer(501),
                                "ZZEXC",
                                m_Resource.getString("dbexcpSQLException")},

                            {
                                new Integer(502),
                                "ZZWRN",
                                m_Resource.getString("dbexcpSQLWarning")},

                            {
                                new Integer(1001),
                                "0100A",
                                m_Resource.getString("dbexcpWQExprTooLong")},

                            {
                                new Integer(1002),
                                "0100B",
                                m_Resource.getString("dbexcpWDefValueTooLong")},

                            {
                                new Integer(1003),
                                "0100C",
                                m_Resource.getString("dbexcpWDynamicResultSets")},

                            {
                                new Integer(1004),
                                "0100D",
                                m_Resource.getString("dbexcpWAdditionalResultSets")},

                            {
                                new Integer(1005),
                                "0100E",
                                m_Resource.getString("dbexcpWTooManyResultSets")},

                            {
                                new Integer(1006),
                                "01001",
                                m_Resource.getString("dbexcpWCursorConflict")},

                            {
                                new Integer(1007),
                                "01002",
                                m_Resource.getString("dbexcpWDisconnectError")},

                            {
                                new Integer(1008),
                                "01003",
                                m_Resource.getString("dbexcpWNullValueEliminated")},

                            {
                                new Integer(1009),
                                "01004",
                                m_Resource.getString("dbexcpWStringRightTruncation")},

                            {
                                new Integer(1010),
                                "01006",
                                m_Resource.getString("dbexcpWPrivilegeNotRevoked")},

                            {
                                new Integer(1011),
                                "01007",
                                m_Resource.getString("dbexcpWRoleNotRevoked")},

                            {
                                new Integer(1012),
                                "01008",
                                m_Resource.getString("dbexcpWZipBitPadding")},

                            {
                                new Integer(1013),
                                "01009",
                                m_Resource.getString("dbexcpWSearchCondTooLong")},

                            {
                                new Integer(1014),
                                "01H00",
                                m_Resource.getString("dbexcpWExternalRoutine")},

                            {
                                new Integer(1015),
                                "01H01",
                                m_Resource.getString("dbexcpWOrderByExpNotFound")},

                            {
                                new Integer(1016),
                                "01H02",
                                m_Resource.getString("dbexcpWMismatchInAssignmentTerms")},

                            {
                                new Integer(1017),
                                "01H03",
                                m_Resource.getString("dbexcpWOldDB")},

                            {
                                new Integer(1018),
                                "01H04",
                                m_Resource.getString("dbexcpWDBExistsConnecting")},

                            {
                                new Integer(1019),
                                "01H05",
                                m_Resource.getString("dbexcpWDBExistsOverwriting")},

                            {
                                new Integer(1020),
                                "01H06",
                                m_Resource.getString("dbexcpWGrantToDBANotAllowed")},

                            {
                                new Integer(1021),
                                "01H07",
                                m_Resource.getString("dbexcpWGrantToSchemaOwnerNotAllowed")},

                            {
                                new Integer(1022),
                                "01H08",
                                m_Resource.getString("dbexcpWCannotGrantPrivToYourGrantor")},

                            {
                                new Integer(1023),
                                "01H09",
                                m_Resource.getString("dbexcpWCannotGrantRoleToYourGrantor")},

                            {
                                new Integer(1024),
                                "01H10",
                                m_Resource.getString("dbexcpWDefaultRoleNotSet")},

                            {
                                new Integer(1025),
                                "01H11",
                                m_Resource.getString("dbexcpCursorDowngraded")},

                            {
                                new Integer(1026),
                                "01H12",
                                m_Resource.getString("dbexcpWPreviousDBCreateFailed")},

                            {
                                new Integer(1027),
                                "01H13",
                                m_Resource.getString("dbexcpEvalMsg")},

                            {
                                new Integer(1028),
                                "01H13",
                                m_Resource.getString("dbexcpRestrictedVersionMsg")},

                            {
                                new Integer(1029),
                                "01H14",
                                m_Resource.getString("dbexcpWBinaryDataRightTruncation")},

                            {
                                new Integer(1030),
                                "01H15",
                                m_Resource.getString("dbexcpWReadOnlyDb")},

                            {
                                new Integer(2003),
                                "08003",
                                m_Resource.getString("dbexcpNoConnectionExists")},

                            {
                                new Integer(2004),
                                "08004",
                                m_Resource.getString("dbexcpConnectionRejected")},

                            {
                                new Integer(2006),
                                "08006",
                                m_Resource.getString("dbexcpConnectionFailure")},

                            {
                                new Integer(2009),
                                "08009",
                                m_Resource.getString("dbexcpJDBCDriverNotFound")},

                            {
                                new Integer(2012),
                                "08012",
                                m_Resource.getString("dbexcpTimeLimitExpired")},

                            {
                                new Integer(2014),
                                "08014",
                                m_Resource.getString("dbexcpLockedByAnotherProcess")},

                            {
                                new Integer(2015),
                                "08015",
                                m_Resource.getString("dbexcpDataSourceNotFound")},

                            {
                                new Integer(2016),
                                "08016",
                                m_Resource.getString("dbexcpMismatchClientServerVersions")},

                            {
                                new Integer(2017),
                                "08017",
                                m_Resource.getString("dbexcpServerNewerVersion")},

                            {
                                new Integer(2018),
                                "08018",
                                m_Resource.getString("dbexcpTriggerUpgradeFailed")},

                            {
                                new Integer(2019),
                                "08019",
                                m_Resource.getString("dbexcpLicenseFileNotFoundDefault")},

                            {
                                new Integer(2020),
                                "08020",
                                m_Resource.getString("dbexcpLicenseFileNotFound")},

                            {
                                new Integer(2021),
                                "08021",
                                m_Resource.getString("dbexcpLicenseFileInvalidDefault")},

                            {
                                new Integer(2022),
                                "08022",
                                m_Resource.getString("dbexcpLicenseFileInvalid")},

                            {
                                new Integer(2023),
                                "08023",
                                m_Resource.getString("dbexcpVersionNotSame")},

                            {
                                new Integer(2024),
                                "08024",
                                m_Resource.getString("dbexcpEncryptionNotAllowed")},

                            {
                                new Integer(2025),
                                "08025",
                                m_Resource.getString("dbexcpLicenseFileNotMatching")},

                            {
                                new Integer(2026),
                                "08026",
                                m_Resource.getString("dbexcpLicenseFileNotMatchingDefault")},

                            {
                                new Integer(2027),
                                "08027",
                                m_Resource.getString("dbexcpUpgradeFailed")},

                            {
                                new Integer(2028),
                                "08028",
                                m_Resource.getString("dbexcpVersionNotMatch")},

                            {
                                new Integer(2029),
                                "08029",
                                m_Resource.getString("dbexcpUseWithError")},

                            {
                                new Integer(2030),
                                "08030",
                                m_Resource.getString("dbexcpNodeError")},

                            {
                                new Integer(2031),
                                "08031",
                                m_Resource.getString("dbexcpIniFileNotFound")},

                            {
                                new Integer(10001),
                                "30000",
                                m_Resource.getString("dbexcpInvalidSQL")},

                            {
                                new Integer(10002),
                                "ZB001",
                                m_Resource.getString("dbexcpMissingEndingDoubleQuote")},

                            {
                                new Integer(10003),
                                "ZB002",
                                m_Resource.getString("dbexcpMissingEndingSingleQuote")},

                            {
                                new Integer(10004),
                                "ZB003",
                                m_Resource.getString("dbexcpUnexpectedCharacterFound")},

                            {
                                new Integer(10005),
                                "ZB004",
                                m_Resource.getString("dbexcpUnexpectedTokenFound")},

                            {
                                new Integer(10006),
                                "ZB005",
                                m_Resource.getString("dbexcpExpectedTerm")},

                            {
                                new Integer(10007),
                                "ZB006",
                                m_Resource.getString("dbexcpMissingQueryExpression")},

                            {
                                new Integer(10008),
                                "ZB007",
                                m_Resource.getString("dbexcpNotConstantExpression")},

                            {
                                new Integer(10009),
                                "ZB008",
                                m_Resource.getString("dbexcpMissingRelationalOperator")},

                            {
                                new Integer(10010),
                                "ZB009",
                                m_Resource.getString("dbexcpInvalidSQLDatatype")},

                            {
                                new Integer(10011),
                                "ZB010",
                                m_Resource.getString("dbexcpLOBSizeTooLarge")},

                            {
                                new Integer(10012),
                                "ZB011",
                                m_Resource.getString("dbexcpInvalidDefaultValue")},

                            {
                                new Integer(10013),
                                "ZB012",
                                m_Resource.getString("dbexcpDefaultValuesFound")},

                            {
                                new Integer(10014),
                                "ZB013",
                                m_Resource.getString("dbexcpInvalidBlobFormat")},

                            {
                                new Integer(10015),
                                "ZB014",
                                m_Resource.getString("dbexcpLikeOnlyForCharacters")},

                            {
                                new Integer(10016),
                                "ZB015",
                                m_Resource.getString("dbexcpInvalidGrantObjectType")},

                            {
                                new Integer(10017),
                                "ZB016",
                                m_Resource.getString("dbexcpInvalidGrantPrivilegeType")},

                            {
                                new Integer(10018),
                                "ZB017",
                                m_Resource.getString("dbexcpInvalidRevokeObjectType")},

                            {
                                new Integer(10019),
                                "ZB018",
                                m_Resource.getString("dbexcpInvalidRevokePrivilegeType")},

                            {
                                new Integer(10020),
                                "ZB019",
                                m_Resource.getString("dbexcpInvalidTableBefore")},

                            {
                                new Integer(10021),
                                "ZB020",
                                m_Resource.getString("dbexcpInvalidAfterDeleteStatement")},

                            {
                                new Integer(10022),
                                "ZB021",
                                m_Resource.getString("dbexcpInvalidBeforeDelete")},

                            {
                                new Integer(10023),
                                "ZB022",
                                m_Resource.getString("dbexcpInvalidBeforeInsert")},

                            {
                                new Integer(10024),
                                "ZB023",
                                m_Resource.getString("dbexcpInvalidAliasValuesEqual")},

                            {
                                new Integer(10025),
                                "ZB024",
                                m_Resource.getString("dbexcpNoSuchSetParameter")},

                            {
                                new Integer(10026),
                                "ZB025",
                                m_Resource.getString("dbexcpNoReferentialAction")},

                            {
                                new Integer(10027),
                                "ZB026",
                                m_Resource.getString("dbexcpScaleGPrecision")},

                            {
                                new Integer(10028),
                                "ZB027",
                                m_Resource.getString("dbexcpLobPageSizeTooLarge")},

                            {
                                new Integer(10029),
                                "ZB028",
                                m_Resource.getString("dbexcpTooManyPageSizes")},


                            {
                                new Integer(10030),
                                "ZB029",
                                m_Resource.getString("dbexcpDupPageSizeDef")},

                            {
                                new Integer(10031),
                                "ZB030",
                                m_Resource.getString("dbexcpSizeTooSmall")},

                            {
                                new Integer(10032),
                                "ZB031",
                                m_Resource.getString("dbexcpTblPageSizeTooLarge")},

                            {
                                new Integer(10033),
                                "ZB032",
                                m_Resource.getString("dbexcpNewValuesStatementTrigger")},

                            {
                                new Integer(10034),
                                "ZB033",
                                m_Resource.getString("dbexcpInvalidRowTrigger")},


                            {
                                new Integer(10035),
                                "ZB034",
                                m_Resource.getString("dbexcpOnlyRoutineInvocationAllowed")},


                            {
                                new Integer(10036),
                                "ZB035",
                                m_Resource.getString("dbexcpInvalidTriggerAliasNameUsed")},

                            {
                                new Integer(10037),
                                "ZB036",
                                m_Resource.getString("dbexcpTableNotFoundForTrigger")},

                            {
                                new Integer(10038),
                                "ZB037",
                                m_Resource.getString("dbexcpInvalidInsertTrigger")},

                            {
                                new Integer(10039),
                                "ZB038",
                                m_Resource.getString("dbexcpInvalidDeleteTrigger")},

                            {
                                new Integer(10040),
                                "ZB039",
                                m_Resource.getString("dbexcpTriggerAliasExists")},

                            {
                                new Integer(10041),
                                "ZB040",
                                m_Resource.getString("dbexcpInvalidStatementTrigger")},

                            {
                                new Integer(10042),
                                "ZB041",
                                m_Resource.getString("dbexcpInvalidBeforeTrigger")},

                            {
                                new Integer(10043),
                                "ZB042",
                                m_Resource.getString("dbexcpInvalidParameterMode")},

                            {
                                new Integer(10044),
                                "ZB043",
                                m_Resource.getString("dbexcpNoColumnsExistForConstraint")},


                            {
                                new Integer(10045),
                                "ZB044",
                                m_Resource.getString("dbexcpFloatPrecisionGreaterSizeNotAllowed")},

                            {
                                new Integer(10046),
                                "ZB045",
                                m_Resource.getString("dbexcpInvalidRightJoin")},

                            {
                                new Integer(10047),
                                "ZB046",
                                m_Resource.getString("dbexcpViewTextTooLong")},


                            {
                                new Integer(10048),
                                "ZB047",
                                m_Resource.getString("dbexcpViewContainsParameter")},

                            {
                                new Integer(10049),
                                "ZB048",
                                m_Resource.getString("dbexcpDifferentUnionTypes")},

                            {
                                new Integer(10050),
                                "ZB050",
                                m_Resource.getString("dbexcpInvalidDatatypeForIdentity")},

                            {
                                new Integer(10051),
                                "ZB051",
                                m_Resource.getString("dbexcpInvalidIdentityValue")},

                            {
                                new Integer(10052),
                                "ZB052",
                                m_Resource.getString("dbexcpDuplicateIdentityColumn")},

                            {
                                new Integer(10053),
                                "ZB053",
                                m_Resource.getString("dbexcpGeneratedKeysLimitReached")},

                            {
                                new Integer(10054),
                                "ZB054",
                                m_Resource.getString("dbexcpIdentityColumnNoUpdate")},

                            {
                                new Integer(10055),
                                "ZB055",
                                m_Resource.getString("dbexcpTriggerStmtNotAllowed")},

                            {
                                new Integer(10056),
                                "ZB056",
                                m_Resource.getString("dbexcpTriggerCompilationErr")},

                            {
                                new Integer(10057),
                                "ZB057",
                                m_Resource.getString("dbexcpConstantAllowedInValues")},

                            {
                                new Integer(10058),
                                "ZB058",
                                m_Resource.getString("dbexcpUnterminatedComment")},

                             {
                                new Integer(10059),
                                "ZB059",
                                m_Resource.getString("dbexcpIndexRowTooLong")},

                             {
                                new Integer(10060),
                                "ZB060",
                                m_Resource.getString("dbexcpColumnNameIsReservedWord")},

                            {
                                new Integer(10061),
                                "ZB061",
                                m_Resource.getString("dbexcpSubQueryNotAllowedInTrigger")},

                            {
                                new Integer(10062),
                                "ZB062",
                                m_Resource.getString("dbexcpInvalidLocale")},

                            {
                                new Integer(10063),
                                "ZB063",
                                m_Resource.getString("dbexcpInvalidDeferrableConstraint")},

                            {
                                new Integer(10064),
                                "ZB064",
                                m_Resource.getString("dbexcpDeferredUniqueConstraintNotSupported")},

                            {
                                new Integer(10065),
                                "ZB065",
                                m_Resource.getString("dbexcpConstraintIsNotDeferrable")},

                            {
                                new Integer(10066),
                                "ZB066",
                                m_Resource.getString("dbexcpIndexKeyTooLong")},

                            {
                                new Integer(10067),
                                "ZB067",
                                m_Resource.getString("dbexcpCaseAllResultsNull")},

                            {
                                new Integer(15000),
                                "ZD000",
                                m_Resource.getString("dbexcpDataDictionary")},

                            {
                                new Integer(15001),
                                "42000",
                                m_Resource.getString("dbexcpAccessRuleViolation")},

                            {
                                new Integer(15002),
                                "2B000",
                                m_Resource.getString("dbexcpDependentConstraintsExist")},

                            {
                                new Integer(15003),
                                "ZD001",
                                m_Resource.getString("dbexcpAmbiguousColumnReference")},

                            {
                                new Integer(15004),
                                "ZD002",
                                m_Resource.getString("dbexcpColumnNotFoundInTable")},

                            {
                                new Integer(15005),
                                "ZD003",
                                m_Resource.getString("dbexcpTableNameTwice")},

                            {
                                new Integer(15006),
                                "ZD004",
                                m_Resource.getString("dbexcpInvalidTable")},

                            {
                                new Integer(15007),
                                "ZD005",
                                m_Resource.getString("dbexcpInvalidOrderByNumber")},

                            {
                                new Integer(15008),
                                "ZD006",
                                m_Resource.getString("dbexcpOrderByExpNotFound")},

                            {
                                new Integer(15009),
                                "ZD007",
                                m_Resource.getString("dbexcpTableNotFound")},

                            {
                                new Integer(15010),
                                "ZD008",
                                m_Resource.getString("dbexcpIndexNotFound")},

                            {
                                new Integer(15011),
                                "ZD009",
                                m_Resource.getString("dbexcpTableExists")},

                            {
                                new Integer(15012),
                                "ZD010",
                                m_Resource.getString("dbexcpIndexExists")},

                            {
                                new Integer(15013),
                                "ZD011",
                                m_Resource.getString("dbexcpSchemaNotFound")},

                            {
                                new Integer(15014),
                                "ZD012",
                                m_Resource.getString("dbexcpColumnTooLong")},

                            {
                                new Integer(15015),
                                "ZD013",
                                m_Resource.getString("dbexcpMultiplePrimaryKeys")},

                            {
                                new Integer(15016),
                                "ZD014",
                                m_Resource.getString("dbexcpKeyColumnNull")},

                            {
                                new Integer(15017),
                                "ZD015",
                                m_Resource.getString("dbexcpForeignKeyNotExist")},

                            {
                                new Integer(15018),
                                "ZD016",
                                m_Resource.getString("dbexcpUndefinedColumn")},

                            {
                                new Integer(15019),
                                "ZD017",
                                m_Resource.getString("dbexcpDuplicateColumn")},

                            {
                                new Integer(15020),
                                "ZD018",
                                m_Resource.getString("dbexcpNotGroupColumn")},

                            {
                                new Integer(15021),
                                "ZD019",
                                m_Resource.getString("dbexcpDatabaseNotFound")},

                            {
                                new Integer(15022),
                                "ZD020",
                                m_Resource.getString("dbexcpUserNotFound")},

                            {
                                new Integer(15023),
                                "ZD021",
                                m_Resource.getString("dbexcpRoutineNotFound")},

                            {
                                new Integer(15024),
                                "ZD022",
                                m_Resource.getString("dbexcpTriggerNotFound")},

                            {
                                new Integer(15025),
                                "ZD023",
                                m_Resource.getString("dbexcpNoRoutineFound")},

                            {
                                new Integer(15026),
                                "ZD024",
                                m_Resource.getString("dbexcpRoutineAlreadyExists")},

                            {
                                new Integer(15027),
                                "ZD025",
                                m_Resource.getString("dbexcpTriggerAlreadyExists")},

                            {
                                new Integer(15028),
                                "ZD026",
                                m_Resource.getString("dbexcpRoutineRuntimeException")},

                            {
                                new Integer(15029),
                                "ZD027",
                                m_Resource.getString("dbexcpRoutineMethodNotFound")},

                            {
                                new Integer(15030),
                                "ZD028",
                                m_Resource.getString("dbexcpRoutineNullParameterException")},

                            {
                                new Integer(15031),
                                "ZD029",
                                m_Resource.getString("dbexcpRoutineNameError")},

                            {
                                new Integer(15032),
                                "ZD030",
                                m_Resource.getString("dbexcpInvalidJoinColumnReference")},

                            {
                                new Integer(15033),
                                "ZD031",
                                m_Resource.getString("dbexcpCreateOpenDatabase")},

                            {
                                new Integer(15035),
                                "ZD033",
                                m_Resource.getString("dbexcpIncompatibleTypesInUnion")},

                            {
                                new Integer(15036),
                                "ZD024",
                                m_Resource.getString("dbexcpNumberOfExpressionsDifferentInUnion")},

                            {
                                new Integer(15037),
                                "ZD035",
                                m_Resource.getString("dbexcpSchemaIdNotFound")},

                            {
                                new Integer(15038),
                                "ZD036",
                                m_Resource.getString("dbexcpTableIdNotFound")},

                            {
                                new Integer(15039),
                                "ZD037",
                                m_Resource.getString("dbexcpUpdateSetDifferentNumber")},

                            {
                                new Integer(15040),
                                "ZD038",
                                m_Resource.getString("dbexcpRoutineSpecificSchemaMismatch")},

                            {
                                new Integer(15042),
                                "ZD040",
                                m_Resource.getString("dbexcpNoPrimaryForeignKeysPair")},

                            {
                                new Integer(15043),
                                "ZD041",
                                m_Resource.getString("dbexcpInvalidNegateDataType")},

                            {
                                new Integer(15044),
                                "ZD042",
                                m_Resource.getString("dbexcpPrimaryKeyDefaultNull")},

                            {
                                new Integer(15045),
                                "ZD043",
                                m_Resource.getString("dbexcpInvalidConstraintType")},

                            {
                                new Integer(15046),
                                "ZD044",
                                m_Resource.getString("dbexcpRoutineNotFound2")},

                            {
                                new Integer(15047),
                                "ZD045",
                                m_Resource.getString("dbexcpInvalidFKColCnt")},

                            {
                                new Integer(15048),
                                "ZD046",
                                m_Resource.getString("dbexcpInvalidFKColMismatch")},

                            {
                                new Integer(15049),
                                "ZD047",
                                m_Resource.getString("dbexcpAccessRuleViolationSchemaCreate")},

                            {
                                new Integer(15050),
                                "ZD048",
                                m_Resource.getString("dbexcpAccessRuleViolationSchemaDrop")},

                            {
                                new Integer(15051),
                                "ZD049",
                                m_Resource.getString("dbexcpConstraintColumnNotFound")},

                            {
                                new Integer(15052),
                                "ZD050",
                                m_Resource.getString("dbexcpColumnMultiUseInConstraint")},

                            {
                                new Integer(15053),
                                "ZD051",
                                m_Resource.getString("dbexcpRoutineBodyLanguageMismatch")},

                            {
                                new Integer(15055),
                                "ZD053",
                                m_Resource.getString("dbexcpNotFullyQualifiedUsingClause")},

                            {
                                new Integer(15056),
                                "ZD054",
                                m_Resource.getString("dbexcpConstraintNotFound")},

                            {
                                new Integer(15057),
                                "ZD055",
                                m_Resource.getString("dbexcpConstraintExists")},

                            {
                                new Integer(15058),
                                "ZD056",
                                m_Resource.getString("dbexcpNoPrimaryKeyFound")},

                            {
                                new Integer(15059),
                                "ZD057",
                                m_Resource.getString("dbexcpLanguageRoutineBodyMismatch")},

                            {
                                new Integer(15060),
                                "ZD058",
                                m_Resource.getString("dbexcpRoutineNotOutParameter")},

                            {
                                new Integer(15061),
                                "ZD059",
                                m_Resource.getString("dbexcpRoutineTypesAllowed")},

                            {
                                new Integer(15062),
                                "ZD060",
                                m_Resource.getString("dbexcpDuplicateNaturalJoinColumn")},

                            {
                                new Integer(15063),
                                "ZD061",
                                m_Resource.getString("dbexcpAmbiguousUsingJoinColumn")},

                            {
                                new Integer(15064),
                                "ZD062",
                                m_Resource.getString("dbexcpAmbiguousViewColumnName")},

                            {
                                new Integer(15065),
                                "ZD063",
                                m_Resource.getString("dbexcpNumViewColsMismatch")},

                            {
                                new Integer(15066),
                                "ZD064",
                                m_Resource.getString("dbexcpViewNotAllowed")},

                            {
                                new Integer(15067),
                                "ZD065",
                                m_Resource.getString("dbexcpRefConstraintReferencesView")},

                            {
                                new Integer(15068),
                                "ZD066",
                                m_Resource.getString("dbexcpViewNotUpdateable")},

                            {
                                new Integer(15069),
                                "ZD067",
                                m_Resource.getString("dbexcpSimilarIndexExists")},

                            {
                                new Integer(15070),
                                "2D068",
                                m_Resource.getString("dbexcpDependentViewExists")},

                            {
                                new Integer(15071),
                                "2D069",
                                m_Resource.getString("dbexcpIllegalUserOrRoleName")},

                            {
                                new Integer(15072),
                                "2D070",
                                m_Resource.getString("dbexcpUserOrRoleNotFound")},

                            {
                                new Integer(15073),
                                "2D071",
                                m_Resource.getString("dbexcpRoleAlreadyExists")},

                            {
                                new Integer(15074),
                                "2D072",
                                m_Resource.getString("dbexcpRoleGrantCycle")},

                            {
                                new Integer(15075),
                                "2D073",
                                m_Resource.getString("dbexcpCurrentRoleIsNull")},

                            {
                                new Integer(15076),
                                "2D074",
                                m_Resource.getString("dbexcpCannotDropPredefinedUser")},

                            {
                                new Integer(15077),
                                "2D075",
                                m_Resource.getString("dbexcpCannotDropPredefinedRole")},

                            {
                                new Integer(15078),
                                "2D076",
                                m_Resource.getString("dbexcpCannotDropDBOwner")},

                            {
                                new Integer(15079),
                                "ZD077",
                                m_Resource.getString("dbexcpRoleAccessRuleViolation")},

                            {
                                new Integer(15080),
                                "ZD078",
                                m_Resource.getString("dbexcpGrantPrivViolation")},

                            {
                                new Integer(15081),
                                "ZD079",
                                m_Resource.getString("dbexcpGrantRoleViolation")},

                            {
                                new Integer(15082),
                                "2D080",
                                m_Resource.getString("dbexcpDependentTablePrivExists")},

                            {
                                new Integer(15083),
                                "2D081",
                                m_Resource.getString("dbexcpDependentColumnPrivExists")},

                            {
                                new Integer(15084),
                                "2D082",
                                m_Resource.getString("dbexcpDependentRoutinePrivExists")},

                            {
                                new Integer(15085),
                                "2D083",
                                m_Resource.getString("dbexcpDependentRoleExists")},

                            {
                                new Integer(15086),
                                "2D084",
                                m_Resource.getString("dbexcpDependentUserExists")},

                            {
                                new Integer(15087),
                                "2D085",
                                m_Resource.getString("dbexcpNotAuthorized")},

                            {
                                new Integer(15088),
                                "2D086",
                                m_Resource.getString("dbexcpMustBeDBA")},

                            {
                                new Integer(15089),
                                "2D087",
                                m_Resource.getString("dbexcpIndexAndTableSchemaNotSame")},

                            {
                                new Integer(15090),
                                "ZD088",
                                m_Resource.getString("dbexcpDependentIndexesExist")},

                            {
                                new Integer(15091),
                                "ZD089",
                                m_Resource.getString("dbexcpDependentRoutinesExist")},

                            {
                                new Integer(15092),
                                "ZD090",
                                m_Resource.getString("dbexcpDependentSchemasExist")},

                            {
                                new Integer(15093),
                                "ZD091",
                                m_Resource.getString("dbexcpDependentTablesExist")},

                            {
                                new Integer(15094),
                                "ZD092",
                                m_Resource.getString("dbexcpDependentTriggersExist")},

                            {
                                new Integer(15095),
                                "ZD093",
                                m_Resource.getString("dbexcpInvalidPassword")},

                            {
                                new Integer(15096),
                                "ZD094",
                                m_Resource.getString("dbexcpPredefinedUserAlreadyExists")},

                            {
                                new Integer(15097),
                                "ZD095",
                                m_Resource.getString("dbexcpTableChanged")},

                            {
                                new Integer(15098),
                                "ZD096",
                                m_Resource.getString("dbexcpRoutineMustBeStatic")},

                            {
                                new Integer(15099),
                                "ZD097",
                                m_Resource.getString("dbexcpDependentViewsExist")},

                            {
                                new Integer(15100),
                                "ZD098",
                                m_Resource.getString("dbexcpRenameTableSchemaInvalid")},

                            {
                                new Integer(15101),
                                "ZD099",
                                m_Resource.getString("dbexcpRenameTableNameExists")},

                            {
                                new Integer(15102),
                                "ZD100",
                                m_Resource.getString("dbexcpTempTableNotAllowed")},

                            {
                                new Integer(15103),
                                "ZD101",
                                m_Resource.getString("dbexcpPrimaryKeyRequired")},

                            {
                                new Integer(15104),
                                "ZD102",
                                m_Resource.getString("dbexcpPrimaryKeyAlreadyExists")},

                            {
                                new Integer(15105),
                                "ZD103",
                                m_Resource.getString("dbexcpPrimaryKeyCannotBeDropped")},

                            {
                                new Integer(15106),
                                "ZD104",
                                m_Resource.getString("dbexcpColumnCannotBeDropped")},

                            {
                                new Integer(15107),
                                "ZD105",
                                m_Resource.getString("dbexcpIdentityColumnNotAllowed")},

                            {
                                new Integer(15108),
                                "ZD106",
                                m_Resource.getString("dbexcpTempKeySequencedTabsNotSupported")},

                            {
                                new Integer(15109),
                                "ZD107",
                                m_Resource.getString("dbexcpForUpdateNotAllowed")},

                            {
                                new Integer(15110),
                                "ZD108",
                                m_Resource.getString("dbexcpAmbiguousOrderByReference")},

                            {
                                new Integer(15111),
                                "ZD109",
                                m_Resource.getString("dbexcpTableStructureNotMatch")},


                            {
                                new Integer(15112),
                                "ZD110",
                                m_Resource.getString("dbexcpCallStatementRequired")},

                            {
                                new Integer(15113),
                                "ZD111",
                                m_Resource.getString("dbexcpRoutineInvalidParamIndex")},

                            {
                                new Integer(15114),
                                "zD112",
                                m_Resource.getString("dbexcpCantAlterDataType")},

                            {
                                new Integer(15115),
                                "ZD113",
                                m_Resource.getString("dbexcpCantDecDataLength")},

                            {
                                new Integer(15116),
                                "ZD114",
                                m_Resource.getString("dbexcpCantAlterColUsedInRC")},

                            {
                                new Integer(15117),
                                "ZD115",
                                m_Resource.getString("dbexcpCantAlterDefValInIndexTable")},

                            {
                                new Integer(15118),
                                "ZD116",
                                m_Resource.getString("dbexcpCantAlterThisDataLength")},

                            {
                                new Integer(15119),
                                "ZD117",
                                m_Resource.getString("dbexcpCantAlterToNull")},

                            {
                                new Integer(15120),
                                "ZD118",
                                m_Resource.getString("dbexcpIncompatibleTypesInCase")},

                            {
                                new Integer(15121),
                                "ZD119",
                                m_Resource.getString("dbexcpRenameColumnNameExists")},

                            {
                                new Integer(15122),
                                "ZD120",
                                m_Resource.getString("dbexcpDependentConstraintsExist2")},

                            {
                                new Integer(15123),
                                "ZD121",
                                m_Resource.getString("dbexcpDependentTriggersExist2")},

                            {
                                new Integer(15300),
                                "3F000",
                                m_Resource.getString("dbexcpInvalidSchema")},

                            {
                                new Integer(15302),
                                "0E000",
                                m_Resource.getString("dbexcpInvalidSchemaList")},

                            {
                                new Integer(15303),
                                "ZD301",
                                m_Resource.getString("dbexcpInvalidSchemaUser")},

                            {
                                new Integer(15304),
                                "ZD302",
                                m_Resource.getString("dbexcpTruncateTableCheckFailed")},

                            {
                                new Integer(20000),
                                "ZE000",
                                m_Resource.getString("dbexcpQueryError")},

                            {
                                new Integer(20001),
                                "ZE001",
                                m_Resource.getString("dbexcpNoPlanDueToHalloweenProb")},

                            {
                                new Integer(20002),
                                "ZE002",
                                m_Resource.getString("dbexcpNoPlanDueToForcedJoinOrder")},

                            {
                                new Integer(20003),
                                "ZE003",
                                m_Resource.getString("dbexcpNoPlanGenerated")},

                            {
                                new Integer(20004),
                                "ZE004",
                                m_Resource.getString("dbexcpOptimizerInternalError")},

                            {
                                new Integer(25000),
                                "ZG000",
                                m_Resource.getString("dbexcpRuntimeExecution")},

                            {
                                new Integer(25001),
                                "ZG001",
                                m_Resource.getString("dbexcpRTEBind")},

                            {
                                new Integer(25002),
                                "ZG002",
                                m_Resource.getString("dbexcpRTEDescribe")},

                            {
                                new Integer(25003),
                                "ZG003",
                                m_Resource.getString("dbexcpRTEFetch")},

                            {
                                new Integer(25004),
                                "ZG004",
                                m_Resource.getString("dbexcpMarkerMismatch")},

                            {
                                new Integer(25005),
                                "ZG005",
                                m_Resource.getString("dbexcpInvalidBooleanValue")},

                            {
                                new Integer(25006),
                                "ZG006",
                                m_Resource.getString("dbexcpNotSupported")},

                            {
                                new Integer(25007),
                                "ZG007",
                                m_Resource.getString("dbexcpCastResultType")},

                            {
                                new Integer(25008),
                                "ZG008",
                                m_Resource.getString("dbexcpNullNotAllowed")},

                            {
                                new Integer(25009),
                                "ZG009",
                                m_Resource.getString("dbexcpLogOffInTxn")},

                            {
                                new Integer(25010),
                                "ZG010",
                                m_Resource.getString("dbexcpInvStmtForPlanOnly")},

                            {
                                new Integer(25011),
                                "ZG011",
                                m_Resource.getString("dbexcpNotSingleScalarValue")},

                            {
                                new Integer(25012),
                                "ZG012",
                                m_Resource.getString("dbexcpInvalidResultSet")},

                            {
                                new Integer(25013),
                                "ZG013",
                                m_Resource.getString("dbexcpRTEGetResultSet")},

                            {
                                new Integer(25014),
                                "ZG014",
                                m_Resource.getString("dbexcpUserSignalStatementInvoked")},

                            {
                                new Integer(25015),
                                "ZG015",
                                m_Resource.getString("dbexcpInvalidConversion")},

                            {
                                new Integer(25016),
                                "ZG016",
                                m_Resource.getString("dbexcpDefaultValueRequired")},

                            {
                                new Integer(25017),
                                "ZG017",
                                m_Resource.getString("dbexcpInvalidResultSetType")},

                            {
                                new Integer(25018),
                                "ZG018",
                                m_Resource.getString("dbexcpInvalidResultSetCType")},

                            {
                                new Integer(25019),
                                "ZG019",
                                m_Resource.getString("dbexcpInvalidResultSetMethod")},

                            {
                                new Integer(25020),
                                "ZG020",
                                m_Resource.getString("dbexcpLogOnInTxn")},

                            {
                                new Integer(25021),
                                "ZG021",
                                m_Resource.getString("dbexcpInvalidIsolationAccessCombo")},

                            {
                                new Integer(25022),
                                "ZG022",
                                m_Resource.getString("dbexcpInvalidConnection")},

                            {
                                new Integer(25023),
                                "ZG023",
                                m_Resource.getString("dbexcpNoConnectionFound")},

                            {
                                new Integer(25024),
                                "ZG024",
                                m_Resource.getString("dbexcpXATranExist")},

                            {
                                new Integer(25025),
                                "ZG025",
                                m_Resource.getString("dbexcpXATranNotFound")},


                            {
                                new Integer(25026),
                                "ZG026",
                                m_Resource.getString("dbexcpXAInvalidScan")},

                            {
                                new Integer(25027),
                                "ZG027",
                                m_Resource.getString("dbexcpTxnInUse")},

                            {
                                new Integer(25028),
                                "ZG028",
                                m_Resource.getString("dbexcpSetTransactionFailed")},

                            {
                                new Integer(25029),
                                "ZG029",
                                m_Resource.getString("dbexcpNotToolsBackup")},

                            {
                                new Integer(25030),
                                "ZG030",
                                m_Resource.getString("dbexcpInvalidBackupClass")},

                            {
                                new Integer(25031),
                                "ZG031",
                                m_Resource.getString("dbexcpBackupSecurityViolation")},

                            {
                                new Integer(25032),
                                "ZG032",
                                m_Resource.getString("dbexcpBackupError")},

                            {
                                new Integer(25033),
                                "ZG033",
                                m_Resource.getString("dbexcpInternalError")},

                            {
                                new Integer(25034),
                                "ZG034",
                                m_Resource.getString("dbexcpTempTableInUse")},

                            {
                                new Integer(25035),
                                "ZG035",
                                m_Resource.getString("dbexcpBackupCancelled")},

                            {
                                new Integer(25036),
                                "ZG036",
                                m_Resource.getString("dbexcpBackupInProgress")},

                            {
                                new Integer(25037),
                                "ZG037",
                                m_Resource.getString("dbexcpSpSecurity")},

                            {
                                new Integer(25038),
                                "ZG038",
                                m_Resource.getString("dbexcpQueryTimeout")},

                            {
                              new Integer(25039),
                              "ZG039",
                              m_Resource.getString("dbexcpQueryCancelled")},

                            {
                                new Integer(25040),
                                "ZG040",
                                m_Resource.getString("dbexcpInvalidReadOnlyDb1")},

                            {
                                new Integer(25041),
                                "ZG041",
                                m_Resource.getString("dbexcpInvalidReadOnlyDb2")},

                            {
                                new Integer(25101),
                                "3C000",
                                m_Resource.getString("dbexcpAmbigousCursorName")},

                            {
                                new Integer(25102),
                                "34000",
                                m_Resource.getString("dbexcpInvalidCursorName")},

                            {
                                new Integer(25103),
                                "36001",
                                m_Resource.getString("dbexcpCursorSensitivityRejected")},

                            {
                                new Integer(25104),
                                "36002",
                                m_Resource.getString("dbexcpCursorSensitivityFailed")},

                            {
                                new Integer(25105),
                                "24000",
                                m_Resource.getString("dbexcpInvalidCursorState")},

                            {
                                new Integer(25106),
                                "36003",
                                m_Resource.getString("dbexcpCursorOperationFailed")},

                            {
                                new Integer(25107),
                                "36004",
                                m_Resource.getString("dbexcpCursorUpdateFailed")},

                            {
                                new Integer(25108),
                                "36005",
                                m_Resource.getString("dbexcpNotOnValidRow")},

                            {
                                new Integer(25201),
                                "22001",
                                m_Resource.getString("dbexcpDEStringRightTruncation")},

                            {
                                new Integer(25202),
                                "22002",
                                m_Resource.getString("dbexcpDENullValueNoIndicator")},

                            {
                                  new Integer(25203),
                                  "22003",
                                  m_Resource.getString("dbexcpDENumericValueRange")},

                            {
                                  new Integer(25204),
                                  "22004",
                                  m_Resource.getString("dbexcpDENullValueNotAllowed")},

                            {
                                  new Integer(25205),
                                  "22005",
                                  m_Resource.getString("dbexcpDEErrorInAssignment")},

                            {
                                  new Integer(25206),
                                  "22007",
                                  m_Resource.getString("dbexcpDEInvalidDatetimeFormat")},

                            {
                                  new Integer(25207),
                                  "22008",
                                  m_Resource.getString("dbexcpDEDatetimeOverflow")},

                            {
                                  new Integer(25208),
                                  "22009",
                                  m_Resource.getString("dbexcpDEInvalidTimezone")},

                            {
                                  new Integer(25209),
                                  "22010",
                                  m_Resource.getString("dbexcpDEInvalidIndicatorValue")},

                            {
                                  new Integer(25210),
                                  "22011",
                                  m_Resource.getString("dbexcpDESubstringError")},

                            {
                                  new Integer(25211),
                                  "22012",
                                  m_Resource.getString("dbexcpDEDivisionByZero")},

                            {
                                  new Integer(25212),
                                  "22014",
                                  m_Resource.getString("dbexcpDEInvalidUpdateValue")},

                            {
                                  new Integer(25213),
                                  "22015",
                                  m_Resource.getString("dbexcpDEIntervalOverflow")},

                            {
                                  new Integer(25214),
                                  "22018",
                                  m_Resource.getString("dbexcpDEInvalidCharCast")},

                            {
                                  new Integer(25215),
                                  "22019",
                                  m_Resource.getString("dbexcpDEInvalidEscapeChar")},

                            {
                                  new Integer(25218),
                                  "22017",
                                  m_Resource.getString("dbexcpDEInvalidParameterValue")},

                            {
                                  new Integer(25220),
                                  "22026",
                                  m_Resource.getString("dbexcpDEStringLengthMismatch")},

                            {
                                  new Integer(25221),
                                  "22027",
                                  m_Resource.getString("dbexcpDETrimError")},

                            {
                                  new Integer(25222),
                                  "22028",
                                  m_Resource.getString("dbexcpDERowAlreadyExists")},

                            {
                                  new Integer(25223),
                                  "2200A",
                                  m_Resource.getString("dbexcpDENullValueInTarget")},

                            {
                                  new Integer(25224),
                                  "2201B",
                                  m_Resource.getString("dbexcpDEInvalidExpression")},

                            {
                                  new Integer(25225),
                                  "2201C",
                                  m_Resource.getString("dbexcpDENullRowNotAllowed")},

                            {
                                  new Integer(25226),
                                  "2201D",
                                  m_Resource.getString("dbexcpDENoApplicableCastOperator")},

                           {
                                  new Integer(25227),
                                  "2201E",
                                  m_Resource.getString("dbexcpUserAlreadyExists")},

                           {
                                  new Integer(25228),
                                  "2201F",
                                  m_Resource.getString("dbexcpSchemaAlreadyExists")},

                          {
                                  new Integer(25229),
                                  "22020",
                                  m_Resource.getString("dbexcpDuplicateRow")},

                          {
                                  new Integer(25230),
                                  "22021",
                                  m_Resource.getString("dbexcpDEInvalidBlobDataLength")},

                          {
                                  new Integer(25231),
                                  "22022",
                                  m_Resource.getString("dbexcpDEBinaryData")},

                          {
                                  new Integer(25232),
                                  "22023",
                                  m_Resource.getString("dbexcpDECharacterData")},

                          {
                                  new Integer(25233),
                                  "22024",
                                  m_Resource.getString("dbexcpDEInvalidClobDataLength")},

                         {
                                  new Integer(25234),
                                  "22025",
                                  m_Resource.getString("dbexcpIndexOrgLargeLobsNotSupported")},

                            {
                                  new Integer(25301),
                               "38001",
                               m_Resource.getString("dbexcpERContainingSQLDisallowed")},

                         {
                               new Integer(25302),
                               "38002",
                               m_Resource.getString("dbexcpERModifyingSQLDisallowed")},

                         {
                               new Integer(25303),
                               "38003",
                               m_Resource.getString("dbexcpERProhibitedSQLStmt")},

                         {
                               new Integer(25304),
                               "38004",
                               m_Resource.getString("dbexcpERReadingSQLDisallowed")},

                         {
                               new Integer(25305),
                               "39001",
                               m_Resource.getString("dbexcpERInvalidSQLStateReturned")},

                          {
                                new Integer(25306),
                                "39004",
                                m_Resource.getString("dbexcpERNullValueNotAllowed")},

                          {
                               new Integer(25307),
                               "2F002",
                               m_Resource.getString("dbexcpSRModifyingSQLDisallowed")},

                         {
                               new Integer(25308),
                               "2F003",
                               m_Resource.getString("dbexcpSRProhibitedSQLStmt")},

                         {
                               new Integer(25309),
                               "2F004",
                               m_Resource.getString("dbexcpSRReadingSQLDisallowed")},

                        {
                            new Integer(25310),
                            "2F005",
                            m_Resource.getString("dbexcpSRNoReturnStatementExecuted")},

                         {
                            new Integer(25401),
                            "0B000",
                            m_Resource.getString("dbexcpInvalidTransactionInitiation")},

                         {
                            new Integer(25402),
                            "25001",
                            m_Resource.getString("dbexcpITSActiveSQLX")},

                         {
                            new Integer(25403),
                            "25002",
                            m_Resource.getString("dbexcpITSBranchXactive")},

                          {
                            new Integer(25404),
                            "25003",
                            m_Resource.getString("dbexcpITSAccessMode")},

                          {
                            new Integer(25405),
                            "25004",
                            m_Resource.getString("dbexcpITSIsolationLevel")},

                          {
                            new Integer(25406),
                            "25005",
                            m_Resource.getString("dbexcpITSNoActiveSQLX")},

                          {
                            new Integer(25407),
                            "25006",
                            m_Resource.getString("dbexcpITSReadOnlySQLX")},

                          {
                            new Integer(25408),
                            "25007",
                            m_Resource.getString("dbexcpITSMixingSchemaDataStmts")},

                          {
                            new Integer(25409),
                            "25008",
                            m_Resource.getString("dbexcpITSHeldCursorIsolationLevel")},

                            {
                            new Integer(25410),
                            "2D000",
                            m_Resource.getString("dbexcpITSInvalidXTermination")},

                          {
                            new Integer(25411),
                            "40001",
                            m_Resource.getString("dbexcpXRBSerializationFailure")},

                          {
                            new Integer(25412),
                            "40002",
                            m_Resource.getString("dbexcpXRBIntegrityConstraintViolation")},

                          {
                            new Integer(25413),
                            "40003",
                            m_Resource.getString("dbexcpXRBCompletionUnknown")},

                          {
                            new Integer(25414),
                            "40004",
                            m_Resource.getString("dbexcpXRBTriggeredActionExcept")},

                          {
                            new Integer(25415),
                            "3B001",
                            m_Resource.getString("dbexcpSavepointSpecificationExcept")},

                          {
                            new Integer(25416),
                            "3B002",
                            m_Resource.getString("dbexcpTooManySavepoints")},

                          {
                            new Integer(25417),
                            "3B003",
                            m_Resource.getString("dbexcpStmtNotAllowed")},

                          {
                            new Integer(25418),
                            "3B004",
                            m_Resource.getString("dbexcpDataLogOff")},

                          {
                            new Integer(25419),
                            "3B005",
                            m_Resource.getString("dbexcpIOException")},

                          {
                            new Integer(25501),
                            "09000",
                            m_Resource.getString("dbexcpTriggerActionException")},

                          {
                            new Integer(25702),
                            "27000",
                            m_Resource.getString("dbexcpTriggerDataChangeViolation")},

                          {
                            new Integer(25703),
                            "09001",
                            m_Resource.getString("dbexcpTriggerExceedMaxRecursionLevel")},

                          {
                            new Integer(26801),
                            "21000",
                            m_Resource.getString("dbexcpCardinalityViolation")},

                          {
                            new Integer(26802),
                            "44000",
                            m_Resource.getString("dbexcpWithCheckOptionViolation")},

                          {
                            new Integer(26803),
                            "23000",
                            m_Resource.getString("dbexcpIntegrityConstraintViolation")},

                         {
                            new Integer(28000),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXA_RBBASE")},

                         {
                            new Integer(28001),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXA_RBROLLBACK")},

                         {
                            new Integer(28002),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXA_RBCOMMFAIL")},

                         {
                            new Integer(28003),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXA_RBDEADLOCK")},

                         {
                            new Integer(28004),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXA_RBINTEGRITY")},

                         {
                            new Integer(28005),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXA_RBOTHER")},

                         {
                            new Integer(28006),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXA_RBPROTO")},

                         {
                            new Integer(28007),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXA_RBTIMEOUT")},

                         {
                            new Integer(28008),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXA_RBTRANSIENT")},

                         {
                            new Integer(28009),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXA_RBEND")},

                         {
                            new Integer(28010),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXA_NOMIGRATE")},

                         {
                            new Integer(28011),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXA_HEURHAZ")},

                         {
                            new Integer(28012),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXA_HEURCOM")},

                         {
                            new Integer(28013),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXA_HEURRB")},

                         {
                            new Integer(28014),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXA_HEURMIX")},

                         {
                            new Integer(28015),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXA_RETRY")},

                         {
                            new Integer(28016),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXA_RDONLY")},

                         {
                            new Integer(28017),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXAER_ASYNC")},

                         {
                            new Integer(28018),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXAER_RMERR")},

                         {
                            new Integer(28019),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXAER_NOTA")},

                         {
                            new Integer(28020),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXAER_INVAL")},

                         {
                            new Integer(28021),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXAER_PROTO")},

                         {
                            new Integer(28022),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXAER_RMFAIL")},

                         {
                            new Integer(28023),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXAER_DUPID")},
                         {
                            new Integer(28024),
                            "ZZEXC",
                            m_Resource.getString("dbexcpXAER_OUTSIDE")},
                          {
                            new Integer(35000),
                            "ZZEXC",
                            m_Resource.getString("dbexcpIndexFieldNotMatch")},

                            {
                            new Integer(40000), "ZL000",
                                m_Resource.getString("dbexcpCatalogsError")},

                            {
                            new Integer(40001), "ZL001",
                                m_Resource.getString("dbexcpCatalogsIntErr")},

                            {
                            new Integer(45000), "ZM000",
                                m_Resource.getString("dbexcpSpaceMgrError")},

                            {
                            new Integer(50000), "ZN000",
                                m_Resource.getString("dbexcpCacheErrFull")},

                            {
                            new Integer(50001), "ZN001",
                                m_Resource.getString("dbexcpCacheErrIOError")},

                            {
                            new Integer(50006), "ZN006",
                                m_Resource.getString("dbexcpCacheDatabaseNotFound")},

                            {
                            new Integer(50007), "ZN007",
                                m_Resource.getString("dbexcpCacheServerDatabaseNotFound")},

                            {
                            new Integer(50008), "ZN008",
                                m_Resource.getString("dbexcpCacheDatabaseAlreadyExists")},

                            {
                            new Integer(50011), "ZN011",
                                m_Resource.getString("dbexcpCacheFileOverflow")},

                            {
                            new Integer(50012), "ZN012",
                                m_Resource.getString("dbexcpCacheFileIntegrityError")},

                            {
                            new Integer(50013), "ZN013",
                                m_Resource.getString("dbexcpCacheFileOpenError")},

                            {
                            new Integer(55000), "ZP000",
                                m_Resource.getString("dbexcpTransactionMgrError")},

                            {
                            new Integer(60000), "ZQ000",
                                m_Resource.getString("dbexcpLogMgrError")},

                            {
                            new Integer(60001), "ZQ001",
                                m_Resource.getString("dbexcpLogFileEOFException")},

                            {
                            new Integer(65000), "ZR000",
                                m_Resource.getString("dbexcpRecoveryMgrError")},

                            {
                            new Integer(65001), "ZR001",
                                m_Resource.getString("dbexcpInconsistentLog")},

                            {
                            new Integer(70000), "ZS000",
                                m_Resource.getString("dbexcpUnisyncCmdInternalError")},

                            {
                            new Integer(70001), "ZS001",
                                m_Resource.getString("dbexcpFilterTableNotSpecified")},

                            {
                            new Integer(70002), "ZS002",
                                m_Resource.getString("dbexcpUnisyncTableNotFound")},

                            {
                            new Integer(70003), "ZS003",
                                m_Resource.getString("dbexcpUnisyncNoPrimaryKeys")},

                            {
                            new Integer(70004), "ZS004",
                                m_Resource.getString("dbexcpUnisyncOutOfMemScopeDelRowList")},

                            {
                            new Integer(70005), "ZS005",
                                m_Resource.getString("dbexcpUnisyncKeyColEntryNotFound")},

                            {
                            new Integer(75000), "ZT000",
                                m_Resource.getString("dbexcpFileIOError")},

                            {
                             new Integer(75001), "ZT001",
                                m_Resource.getString("dbexcpUnsupportedEncodingException")},

                            {
                             new Integer(75002), "ZT002",
                                m_Resource.getString("dbexcpLicenseFileIOError")},

                            {
                             new Integer(75003), "ZT003",
                                m_Resource.getString("dbexcpInvalidLicenseFile")},

                            {
                            new Integer(76000), "ZU000",
                                m_Resource.getString("dbexcpDbgaErrorOnPropertiesFile")},

                            {
                            new Integer(76001), "ZU001",
                                m_Resource.getString("dbexcpCryptoError")},
                            {
                            new Integer(76002), "ZU002",
                                m_Resource.getString("dbexcpInvalidDbVer")},

                            {
                            new Integer(77000), "ZU000",
                                m_Resource.getString("dbexcpSortOutOfMemory")},

                            {
                            new Integer(77001), "ZU001",
                                m_Resource.getString("dbexcpSortNoSuchElement")},

                            {
                            new Integer(77002), "ZU002",
                                m_Resource.getString("dbexcpSortClassCastException")},

                            {
                            new Integer(77003), "ZU003",
                                m_Resource.getString("dbexcpSortIOException")},

                            {
                            new Integer(78000), "ZW000",
                                m_Resource.getString("dbexcpDtClassCastException")},

                            {
                            new Integer(78001), "ZW001",
                                m_Resource.getString("dbexcpUnknownMarkerType")},

                            {
                            new Integer(78002), "ZW002",
                                m_Resource.getString("dbexcpInvalidOperandType")},

                            {
                            new Integer(78003), "ZW003",
                                m_Resource.getString("dbexcpInvalidNumberFormat")},

                            {
                            new Integer(78004), "ZW004",
                                m_Resource.getString("dbexcpDefaultValueConvertError")},

                            {
                            new Integer(78005), "ZW005",
                                m_Resource.getString("dbexcpMismatchedLocale")},

                            {
                            new Integer(78006), "ZW006",
                                m_Resource.getString("dbexcpInvalidScalarFuncArgDataType")},

                            {
                            new Integer(78007),  "ZW007",
                                m_Resource.getString("dbexcpInvalidScalarFuncArgValue")},

                            {
                            new Integer(78008),  "ZW008",
                                m_Resource.getString("dbexcpRangeCompNotAllowedForBlobs")},

                            {
                            new Integer(79001), "ZY001",
                                m_Resource.getString("dbexcpDBInitException")},

                            {
                            new Integer(79002), "ZY002",
                                m_Resource.getString("dbexcpDBAlreadyExists")},

                            {
                         new Integer(81000), "ZZ000",
                             m_Resource.getString("dbexcpInsertFailure")},

                            {
                         new Integer(82000), "ZZB00",
                             m_Resource.getString("dbexcpLobOffsetOutOfRange")},

                            {
                         new Integer(82001), "ZZB01",
                             m_Resource.getString("dbexcpLobReadFailure")},

                            {
                         new Integer(82002), "ZZB02",
                             m_Resource.getString("dbexcpDataIsStream")},

                            {
                         new Integer(82003),  "ZZB03",
                             m_Resource.getString("dbexcpLobTooLargeForConversion")},


                         {
                           new Integer(83000), "ZZC00",
                               m_Resource.getString("dbexcpNetNoServerSideShadowObject")},

                            {
                            new Integer(83001), "ZZC01",
                                 m_Resource.getString("dbexcpNetNoMethodOfThisName")},

                            {
                            new Integer(83002), "ZZC02",
                                 m_Resource.getString("dbexcpNetIOException")},

                            {
                            new Integer(83003), "ZZC03",
                                 m_Resource.getString("dbexcpNetMaxConnectionsExceeded")},

                            {
                            new Integer(84000),  "ZZC01",
                            m_Resource.getString("dbexcpLockTimeOut")},

                            {
                            new Integer(84001),  "ZZC02",
                            m_Resource.getString("dbexcpLockPromotionTimeOut")},

                            {
                            new Integer(84002),  "ZZC03",
                            m_Resource.getString("dbexcpLockEscalationTimeOut")},

                            {
                            new Integer(84003),  "ZZC04",
                            m_Resource.getString("dbexcpTableLockNotFound")},

                            {
                            new Integer(84004),  "ZZC05",
                            m_Resource.getString("dbexcpTableLockNotCompatible")},

                            {
                            new Integer(84005),  "ZZC06",
                            m_Resource.getString("dbexcpLockDeadlock")},

                            {
                            new Integer(84006),  "ZZC01",
                            m_Resource.getString("dbexcpLockUnavailable")},


                            {
                              new Integer(85000), "ZZE00",
                               m_Resource.getString("dbexcpRefIntegrityViolation")},


                            {
                            new Integer(86000), "ZZF01",
                                m_Resource.getString("dbexcpBlobIOError")},

                            {
                            new Integer(86001), "ZZF02",
                                m_Resource.getString("dbexcpBlobLengthTooLarge")},

                            {
                            new Integer(86002), "ZZF03",
                                m_Resource.getString("dbexcpClobIOError")},

                            {
                            new Integer(86003), "ZZF04",
                                m_Resource.getString("dbexcpClobIOErrorGetAsciiStream")},

                            {
                    new Integer(86004), "ZZF05",
                                m_Resource.getString("dbexcpClobLengthTooLarge")},

                            {
                            new Integer(86005), "ZZF06",
                                m_Resource.getString("dbexcpStatementClosed")},

                            {
                            new Integer(86006), "ZZF07",
                                m_Resource.getString("dbexcpResultSetNotAllowed")},

                            {
                            new Integer(86007), "ZZF08",
                                m_Resource.getString("dbexcpSetAutoCommitToFalse")},

                            {
                            new Integer(86008), "ZZF09",
                                m_Resource.getString("dbexcpNoStatementsAvailable")},

                            {
                            new Integer(86009), "ZZF10",
                                m_Resource.getString("dbexcpMethodNotSupported")},

                            {
                            new Integer(86010), "ZZF11",
                                m_Resource.getString("dbexcpJDBCAPINotSupported")},

                            {
                            new Integer(86011), "ZZF12",
                                m_Resource.getString("dbexcpNoBindVariablesAvailable")},

                            {
                            new Integer(86012), "ZZF13",
                                m_Resource.getString("dbexcpObjectNotSerializable")},

                            {
                            new Integer(86013), "ZZF14",
                                m_Resource.getString("dbexcpObjectIOException")},

                            {
                            new Integer(86014), "ZZF15",
                                m_Resource.getString("dbexcpBindVaraiblesExceeded")},

                            {
                            new Integer(86015),"ZZF16",
                                m_Resource.getString("dbexcpColumnNotExists")},

                            {
                            new Integer(86016),"ZZF17",
                                m_Resource.getString("dbexcpDateFormatError")},

                            {
                            new Integer(86017),"ZZF18",
                                m_Resource.getString("dbexcpNumberFormatError")},

                            {
                            new Integer(86018),"ZZF19",
                                m_Resource.getString("dbexcpInvalidatedResultSet")},

                            {
                            new Integer(86019),"ZZF20",
                                m_Resource.getString("dbexcpResultSetIOErrorGetBytes")},

                            {
                            new Integer(86020),"ZZF21",
                                m_Resource.getString("dbexcpParserSyntaxError")},

                            {
                            new Integer(86021),"ZZF22",
                                m_Resource.getString("dbexcpResultSetIOException")},

                            {
                            new Integer(86022),"ZZF23",
                                m_Resource.getString("dbexcpPrimitivesIOException")},

                            {
                            new Integer(86023),"ZZF24",
                                m_Resource.getString("dbexcpConnectionURLError")},
                            {
                            new Integer(86027),"ZZF28",
                                m_Resource.getString("dbexcpConnectionIOError")},
                            {
                            new Integer(86028),"ZZF29",
                                m_Resource.getString("dbexcpInvalidRsState")},

                            {
                            new Integer(86029),"ZZF30",
                                m_Resource.getString("dbexcpWrongMethod")},

                            {
                            new Integer(86030),"ZZF31",
                                m_Resource.getString("dbexcpCancelled")},

                            {
                            new Integer(86031),"ZZF32",
                                m_Resource.getString("dbexcpInvalidFetchSize")},

                            {
                            new Integer(86032),"ZZF33",
                                m_Resource.getString("dbexcpInvalidMaxRows")},

                            {
                            new Integer(86033),"ZZF33",
                                m_Resource.getString("dbexcpInvalidMaxFieldSize")},

                            {
                            new Integer(86034),"ZZF34",
                                    m_Resource.getString("dbexcpResultSetRequired")},

                            {
                            new Integer(86035),"ZZF35",
                                    m_Resource.getString("dbexcpInvalidTime")},

                            {
                            new Integer(86036),"ZZF36",
                                    m_Resource.getString("dbexcpTrigAliasNotSupported")},

                            {
                            new Integer(86037),"ZZF37",
                                    m_Resource.getString("dbexcpTrigSetNotAllowed")},

                            {
                            new Integer(86038),  "ZD031",
                                    m_Resource.getString("dbexcpAnotherDatabaseAlreadyOpen")},

                            {
                            new Integer(86039),"ZZF38",
                                m_Resource.getString("dbexcpWrongPatternProvided")},

                            {
                            new Integer(86040),"ZZF39",
                                m_Resource.getString("dbexcpInvalidParameter")},

                             {
                            new Integer(86041),"ZZF40",
                                m_Resource.getString("dbexcpInvalidArrayParameter")},

                             {
                            new Integer(86042), "ZZF41",
                             m_Resource.getString("dbexcpJDBCFeatureNotSupported")},
                             {
                            new Integer(86043), "ZZF42",
                             m_Resource.getString("dbexcpJDBCOperationError")},
                             {
                            new Integer(86044), "ZZF43",
                             m_Resource.getString("dbexcpJDBCNamedSavepoint")},

                             {
                            new Integer(86045), "ZZF44",
                             m_Resource.getString("dbexcpJDBCUnnamedSavepoint")},
                             {
                            new Integer(86046), "ZZF45",
                             m_Resource.getString("dbexcpJDBCInvalidObject")},
                             {
                            new Integer(86047),"ZZF46",
                                m_Resource.getString("dbexcpParamDoesNotExist")},

                            {
                             new Integer(90000), "ZZF90",
                                m_Resource.getString("dbexcpServerShutDown")},

                            {
                             new Integer(90001), "ZZF91",
                                m_Resource.getString("dbexcpServerShutDownForce")},

                            {
                             new Integer(90002), "ZZF92",
                                m_Resource.getString("dbexcpCanNotShutDownServer")},

                             {
                             new Integer(90003), "ZZF93",
                                m_Resource.getString("dbexcpDatabaseCreationNotAllowed")},

                              {
                             new Integer(90004), "ZZF94",
                                m_Resource.getString("dbexcpMaxDBSizeReached")},

                              {
                             new Integer(90005), "ZZF95",
                                m_Resource.getString("dbexcpCanNotShutDownDB")},

                               {
                             new Integer(90006), "ZZF96",
                                m_Resource.getString("dbexcpServerShutdown")},

                               {
                             new Integer(90007), "ZZF97",
                                m_Resource.getString("dbexcpInvalidDatabaseName")},
                                  {
                             new Integer(90008), "ZZF98",
                                m_Resource.getString("dbexcpPreviousDBCreateFailed")},
                               {
                             new Integer(90009), "ZZF99",
                                m_Resource.getString("dbexcpInvalidDatabaseName2")},
                               {
                             new Integer(90010), "ZZF88",
                                m_Resource.getString("dbexcpCanNotShutDownServerXa")},

                              {
                             new Integer(90011), "ZZF88",
                                m_Resource.getString("dbexcpCanNotShutDownDbXa")},

                            /*
                             * Codes of this version (dbexcpConstants, SQLMessagesResource) that the
                             * rows above give to another message or miss. Rows later in the table
                             * replace earlier ones of the same code when dbexcpException loads it.
                             */
                            {
                                new Integer(1011),
                                "01007",
                                m_Resource.getString("dbexcpWPrivilgeNotGranted")},

                            {
                                new Integer(2001),
                                "08001",
                                m_Resource.getString("dbexcpNoConnectEstablished")},

                            {
                                new Integer(2002),
                                "08002",
                                m_Resource.getString("dbexcpConnectionNameInUse")},

                            {
                                new Integer(2005),
                                "08006",
                                m_Resource.getString("dbexcpConnectionFailure")},

                            {
                                new Integer(2006),
                                "08007",
                                m_Resource.getString("dbexcpConnectionTransactionFailure")},

                            {
                                new Integer(2007),
                                "2E000",
                                m_Resource.getString("dbexcpInvalidConnectionName")},

                            {
                                new Integer(2008),
                                "08009",
                                m_Resource.getString("dbexcpJDBCDriverNotFound")},

                            {
                                new Integer(2009),
                                "08009",
                                m_Resource.getString("dbexcpJDBCDriverInitErr")},

                            {
                                new Integer(2010),
                                "08010",
                                m_Resource.getString("dbexcpNoValidConnectionHandle")},

                            {
                                new Integer(2011),
                                "ZZF41",
                                m_Resource.getString("dbexcpJDBCFeatureNotSupported")},

                            {
                                new Integer(2012),
                                "ZZF42",
                                m_Resource.getString("dbexcpJDBCOperationError")},

                            {
                                new Integer(2013),
                                "08012",
                                m_Resource.getString("dbexcpTimeLimitExpired")},

                            {
                                new Integer(2014),
                                "08014",
                                m_Resource.getString("dbexcpTimeLimitClose")},

                            {
                                new Integer(2015),
                                "08014",
                                m_Resource.getString("dbexcpLockedByAnotherProcess")},

                            {
                                new Integer(2016),
                                "08015",
                                m_Resource.getString("dbexcpDataSourceNotFound")},

                            {
                                new Integer(10034),
                                "ZB033",
                                m_Resource.getString("dbexcpInvalidAfterInsertStatement")},

                            {
                                new Integer(10038),
                                "ZB037",
                                m_Resource.getString("dbexcpInvalidBeforeUpdate")},

                            {
                                new Integer(10039),
                                "ZB038",
                                m_Resource.getString("dbexcpInvalidAfterUpdateStatement")},

                            {
                                new Integer(10041),
                                "ZB040",
                                m_Resource.getString("dbexcpInvalidAfterDeleteRow")},

                            {
                                new Integer(10042),
                                "ZB041",
                                m_Resource.getString("dbexcpInvalidAfterInsertRow")},

                            {
                                new Integer(15002),
                                "2B000",
                                m_Resource.getString("dbexcpDependentPrivilegeExists")},

                            {
                                new Integer(15030),
                                "ZD028",
                                m_Resource.getString("dbexcpRoutineThrewException")},

                            {
                                new Integer(15034),
                                "ZD032",
                                m_Resource.getString("dbexcpInvalidSysAdminCDB")},

                            {
                                new Integer(15040),
                                "ZD038",
                                m_Resource.getString("dbexcpDropSysTableNotSysAdmin")},

                            {
                                new Integer(15041),
                                "ZD039",
                                m_Resource.getString("dbexcpUpdateSysTableNotSysAdmin")},

                            {
                                new Integer(15054),
                                "ZD052",
                                m_Resource.getString("dbexcpUserRevokePrivilege")},

                            {
                                new Integer(25216),
                                "22020",
                                m_Resource.getString("dbexcpDEInvalidLimitValue")},

                            {
                                new Integer(25217),
                                "22022",
                                m_Resource.getString("dbexcpDEIndicatorOverflow")},

                            {
                                new Integer(25219),
                                "22025",
                                m_Resource.getString("dbexcpDEInvalidEscapeSequence")},

                            {
                                new Integer(25230),
                                "22001",
                                m_Resource.getString("dbexcpDEDataRightTruncation")},

                            {
                                new Integer(50002),
                                "ZN002",
                                m_Resource.getString("dbexcpCacheErrPageNotFound")},

                            {
                                new Integer(50003),
                                "ZN003",
                                m_Resource.getString("dbexcpCacheErrPageZeroNotAllowed")},

                            {
                                new Integer(50004),
                                "ZN004",
                                m_Resource.getString("dbexcpCacheErrPageNotFlushable")},

                            {
                                new Integer(50005),
                                "ZN005",
                                m_Resource.getString("dbexcpCacheErrPageFactoryNull")},

                            {
                                new Integer(50009),
                                "ZN009",
                                m_Resource.getString("dbexcpCacheErrRefCountBelowZero")},

                            {
                                new Integer(50010),
                                "ZN010",
                                m_Resource.getString("dbexcpCacheNoContext")},

                            {
                                new Integer(70000),
                                "ZS000",
                                m_Resource.getString("dbexcpReplicationMgrError")},

                            {
                                new Integer(76001),
                                "ZU001",
                                m_Resource.getString("dbexcpDbgaManagerCreationFailure")},

                            {
                                new Integer(79000),
                                "ZY000",
                                m_Resource.getString("dbexcpStartupException")},

                            {
                                new Integer(86006),
                                "ZZF07",
                                m_Resource.getString("dbexcpSelectStatementNotAllowed")},

                            {
                                new Integer(86024),
                                "08004",
                                m_Resource.getString("dbexcpConnectionRejected")},

                            {
                                new Integer(86025),
                                "08016",
                                m_Resource.getString("dbexcpMismatchClientServerVersions")},

                            {
                                new Integer(86026),
                                "08017",
                                m_Resource.getString("dbexcpServerNewerVersion")},

                            {
                                new Integer(86034),
                                "ZZF34",
                                m_Resource.getString("dbexcpOnlySelectStatementAllowed")},

                            {
                                new Integer(90000),
                                "ZZF90",
                                m_Resource.getString("dbexcpSeverShutDown")},

                            {
                                new Integer(90001),
                                "ZZF91",
                                m_Resource.getString("dbexcpSeverShutDownForce")}
                           };

}
