/*
 * Supplies the text for the SQL error and warning messages as one ResourceBundle, so that callers
 * can fetch a message template by its string key. Each row of the static table pairs a key with a
 * message, and many messages hold numbered placeholders such as {0} or {1} that the caller fills
 * in. ListResourceBundle calls getContents, builds its lookup from the rows, and answers getString
 * or getObject from that lookup. Some messages are built by joining string pieces with the
 * product-name constant from jdbcConstants, so that text is fixed once, when the class is
 * initialised.
 */
package com.taldevex.sql;

import com.taldevex.jdbc.jdbcConstants;
import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle finds this as the base bundle by its fully qualified class name. It is
 * then the fallback for any locale that has no more specific bundle. ListResourceBundle builds its
 * key lookup from getContents the first time a key is asked for. Asking for a key that no row
 * defines, and that no parent bundle defines, ends in MissingResourceException. Adding a message
 * therefore needs only a new {key, text} row in the table; no code changes.
 */
public class SQLMessagesResource extends ListResourceBundle {

  /**
   * Every row is read as index 0 for the key and index 1 for the message, and both must be
   * non-null when ListResourceBundle loads the table. Rows written with a trailing comma, such as
   * {"dbexcpNotSingleScalarValue", "...",}, are still two-element arrays, because Java allows a
   * trailing comma in an array initializer. The placeholder numbers in a message say which caller
   * argument goes where. For example, "dbexcpExpectedTerm" with arguments ("FROM", "FORM", 12)
   * gives "Expected to find \"FROM\" instead found \"FORM\" at position 12." If the text goes
   * through MessageFormat, a doubled apostrophe prints as a single one.
   */
  static final Object[][] contents = {

    /** state based errors **/
    {"dbexcpSuccessfulCompletion","Successful completion."},
    {"dbexcpNoDataFound","No data found."},
    {"dbexcpSQLException","SQLException"},
    /** SQLExceptions and SQLWarnings **/
    {"dbexcpSQLWarning","SQLWarning"},
    {"dbexcpWQExprTooLong",
     "Warning -- query expression {0} too long for information schema."},
    {"dbexcpWDefValueTooLong",
     "Warning -- default value {0} too long for information schema."},
    {"dbexcpWDynamicResultSets",
     "Warning -- dynamic result sets returned."},
    {"dbexcpWAdditionalResultSets",
     "Warning -- additional result sets returned."},
    {"dbexcpWTooManyResultSets",
     "Warning -- attempted to return too many result sets."},
    {"dbexcpWCursorConflict",
     "Warning -- cursor conflict operation. {0}."},
    {"dbexcpWDisconnectError",
     "Warning -- disconnect error. {0}."},
    {"dbexcpWNullValueEliminated",
     "Warning -- null value eliminated in set function."},
    {"dbexcpWStringRightTruncation",
     "Warning -- string data right truncation."},
    {"dbexcpWPrivilegeNotRevoked",
     "Warning -- privilege not revoked. {0}."},
    {"dbexcpWPrivilgeNotGranted",
     "Warning -- privilege not granted. {0}."},

    {"dbexcpWZipBitPadding",
     "Warning -- implicit zero-bit padding."},
    {"dbexcpWSearchCondTooLong",
     "Warning -- search condition {0} too long for information schema."},
    {"dbexcpWExternalRoutine",
     "External routine warning. {0}."},
    {"dbexcpWOrderByExpNotFound",
     "ORDER BY expression not found in SELECT list."},

    {"dbexcpWMismatchInAssignmentTerms",
     "There has been a mismatch in the number of assignment terms found during type checking."},

    {"dbexcpWOldDB",
     "To take advantage of bug fixes related to Indexes and Database Metadata " +
     "-- Unload your tables. Create a new database and load them again."},
    {"dbexcpEvalMsg",
     "This copy of Examplesoft''s " + jdbcConstants.DATABASE_PRODUCT_NAME + " Embedded database is licensed \n" +
     "soley for use with Sample App Server tutorials and demos.\n" +
     "You can upgrade this copy to a development or deployment licence \n" +
     "by visting: {0}"},
    {"dbexcpRestrictedVersionMsg",
     "The " + jdbcConstants.DATABASE_PRODUCT_NAME + " Embedded database you are using\n" +
     "has reached its licensed size limit of {0}MB.\n" +
     "For more information on purchasing an upgrade to\n" +
     "your license please visit: {1}"},

    //Set Connection errors
    {"dbexcpNoConnectEstablished",
     "SQL-client unable to establish SQL-connection. {0}."},
    {"dbexcpConnectionNameInUse",
     "Connection name in use. {0}."},
    {"dbexcpNoConnectionExists",
     "Connection does not exist. {0}."},
    {"dbexcpConnectionFailure",
     "Connection failure. {0}."},
    {"dbexcpConnectionTransactionFailure",
     "Transaction resolution unknown. {0}."},
    {"dbexcpInvalidConnectionName",
     "Invalid connection name. {0}."},

    {"dbexcpJDBCDriverNotFound",
     "Cannot find the JDBC driver \"{0}\". Driver needs " +
     "to be registered."},
    {"dbexcpJDBCDriverInitErr",
     "Error occurred during instantiation of the JDBC " +
      "driver \"{0}\"."},
    {"dbexcpNoValidConnectionHandle",
     "No valid connection handle exists. Please reestablish " +
     "a connection handle through JDBC."},

    {"dbexcpJDBCFeatureNotSupported",
     "The JDBC feature {0} is not supported."},
    {"dbexcpJDBCOperationError",
     "A JDBC operation of {0} failed."},

    {"dbexcpTimeLimitExpired",
     "Please note the PointBase software you are currently using was made available " +
     "to you on a 30-day trial basis.  We appreciate your interest in evaluating our software " +
     "for use within your applications.  The evaluation period for this software has expired.  " +
     "To continue using this software you will need to either purchase a full production copy " +
     "from our website at http://www.vendor.example/products/purchase or contact PointBase " +
     "sales within U.S. and Canada at 1-555-555-0100. (Intl: 1-555-555-0150 touch 2)."},

    {"dbexcpTimeLimitClose",
     "Please note the PointBase software you are currently using was made available " +
     "to you on a 30-day trial basis.  We appreciate your interest in evaluating our software " +
     "for use within your applications.  The evaluation period for this software will " +
     "expire in {0} days.  To continue using this software you will need to either purchase " +
     "a full production copy from our website at http://www.vendor.example/products/purchase " +
     "or contact PointBase sales within U.S. and Canada at 1-555-555-0100. " +
     "(Intl: 1-555-555-0150 touch 2)."},

    {"dbexcpLockedByAnotherProcess",
     "The system has detected that another process on this computer currently " +
     "has the database open. If you are certain this is a mistake please wait " +
     "a few minutes and try again. If you are still unable to connect you may " +
     "delete the lock file which is located in the database home directory " +
     "with the same name as the database and the extension \".lck\"."},

    {"dbexcpDataSourceNotFound",
     "DataSource not found in JNDI for name {0}."},


    //Parser errors
    {"dbexcpInvalidSQL",
     "Invalid SQL statement at position {0}."},
    {"dbexcpMissingEndingDoubleQuote",
     "Double quoted string not ended at position {0}."},
    {"dbexcpMissingEndingSingleQuote",
     "String not ended at position {0}."},
    {"dbexcpUnexpectedCharacterFound",
     "An unexpected character was found at position {0}."},
    {"dbexcpUnexpectedTokenFound",
     "An unexpected token was found at position {0}."},
    {"dbexcpExpectedTerm",
     "Expected to find \"{0}\" instead found \"{1}\" at position {2}."},
    {"dbexcpMissingQueryExpression",
     "Missing query expression at position {0}."},
     {"dbexcpNotConstantExpression",
      "Only constant expressions allowed here at position {0}."},
    {"dbexcpMissingRelationalOperator",
     "Missing relational operator at position {0}."},
    {"dbexcpInvalidSQLDatatype",
     "Data type {0} is not a valid SQL data type supported by PointBase. Please use one of the allowable types."},
    {"dbexcpLOBSizeTooLarge",
     "LOB size of {0}{1} is larger than 4 gigabytes which is the maximum length supported for LOB data types."},

    {"dbexcpInvalidDefaultValue",
     "{0} is not a valid DEFAULT clause value. Valid values are NULL constants " +
     "and datetime functions."},
    {"dbexcpDefaultValuesFound",
     "DEFAULT VALUE was found but other expressions exist. This is invalid syntax. " +
     "See the Reference Manual."},

    {"dbexcpInvalidBlobFormat",
    "The format {0} is not a valid BLOB format. The format must be of the order: X'<hexit><hexit>...'" +
    " where <hexit> is a digit (0..9) or A a B b C c D d E e F or f."},

    {"dbexcpLikeOnlyForCharacters",
     "The LIKE operator is only allowed for Character data."},
    {"dbexcpInvalidGrantObjectType",
     "The grant object type: {0} is not a valid object type to grant privileges to. Valid types are TABLE " +
      "FUNCTION METHOD or PROCEDURE."},
    {"dbexcpInvalidGrantPrivilegeType",
     "The grant privilege: {0} is not a valid privilege type. Valid types are: " +
     "SELECT DELETE INSERT UPDATE REFERENCES TRIGGER and EXECUTE."},
     {"dbexcpInvalidRevokeObjectType",
     "The revoke object type: {0} is not a valid object type to revoke privileges to. Valid types are TABLE " +
      "FUNCTION METHOD or PROCEDURE."},
    {"dbexcpInvalidRevokePrivilegeType",
     "The revoke privilege: {0} is not a valid privilege type. Valid types are: " +
     "SELECT DELETE INSERT UPDATE REFERENCES TRIGGER and EXECUTE."},
     {"dbexcpInvalidTableBefore",
      "It is not valid to have a TABLE statement trigger with an event time of BEFORE. " +
      "Only ROW triggers can have an event time of BEFORE."},
     {"dbexcpInvalidAfterDeleteStatement",
      "An AFTER DELETE statement trigger can specify OLD TABLE alias name only."},
     {"dbexcpInvalidBeforeDelete",
      "A BEFORE DELETE trigger can specify an OLD ROW alias name only."},
    {"dbexcpInvalidBeforeInsert",
      "A BEFORE INSERT trigger can specify a NEW ROW alias name only."},
    {"dbexcpInvalidAliasValuesEqual",
     "An old values alias is equivalent to the new values alias. " +
     "Alias names must be unique per trigger definition. " +
     "Please change one of the alias names."},

    {"dbexcpNoSuchSetParameter",
    "The set parameter {0} is invalid."},

    {"dbexcpNoReferentialAction",
     "Expected to find a referential action. " +
     "Instead found {0}. The referential action must be on of the following: " +
     "CASCADE SET NULL SET DEFAULT RESTRICT NO ACTION."},
    {"dbexcpScaleGPrecision",
     "The scale {0} is larger than the precision {1}. " +
     "Decimal and Numeric data types require the scale to be less " +
     "than or equal to the precision."},

    {"dbexcpLobPageSizeTooLarge",
     "Lob Pagesize of {0}{1} is larger than 4 gigabytes which is " +
     "the maximum pagesize supported."},
    {"dbexcpTooManyPageSizes",
     "New Pagesize {0}KB cannot supported. Exceeding the limit of {1} different pagesizes."},
    {"dbexcpDupPageSizeDef",
     "Trying to redefine {0} pagesize."},
    {"dbexcpSizeTooSmall",
     "The size of {0} is smaller than the allowed minimal size of one."},
    {"dbexcpTblPageSizeTooLarge",
     "Table or Index pagesize {0}KB exceeds the 32KB limit."},
    {"dbexcpNewValuesStatementTrigger",
      "A NEW ROW or OLD ROW alias name was specified for a statement trigger. " +
      "Statement triggers can only specify OLD TABLE or NEW TABLE alias names."},
    {"dbexcpInvalidAfterInsertStatement",
      "An AFTER INSERT statement trigger can specify a NEW TABLE alias name only."},

    { "dbexcpOnlyRoutineInvocationAllowed",
      "Only a Routine (Function or Procedure) Invocation is allowed at this point {0}."},
    { "dbexcpInvalidTriggerAliasNameUsed",
      "The Trigger alias name {0} was used in the body of a trigger but was not specified in the referencing clause."},
    { "dbexcpTableNotFoundForTrigger",
      "The trigger {0} was defined on table {1}.{2}. This table is not defined."},
    { "dbexcpInvalidBeforeUpdate",
      "A BEFORE UPDATE trigger can specify NEW ROW or OLD ROW alias names only."},
    { "dbexcpInvalidAfterUpdateStatement",
      "An AFTER UPDATE statement trigger can specify OLD TABLE or NEW TABLE alias names only."},
    { "dbexcpTriggerAliasExists",
      "The Trigger alias {0} has previously been specified."},
    { "dbexcpInvalidAfterDeleteRow",
       "An AFTER DELETE row trigger can specify OLD ROW or OLD TABLE alias name only."},
    { "dbexcpInvalidAfterInsertRow",
       "An AFTER INSERT row trigger can specify NEW ROW or NEW TABLE alias names only."},

    {"dbexcpInvalidParameterMode",
     "An invalid parameter mode was specified for a parameter of an SQL Function " +
     "which require all parameter modes to be IN."},

    {"dbexcpNoColumnsExistForConstraint",
     "Attempted to add a constraint to a column that cannot be supported."},

    {"dbexcpFloatPrecisionGreaterSizeNotAllowed",
     "Precision \"{0}\"  is not allowed. " +
     "Precision for Float can not be greater than \"{1}\"."},

    {"dbexcpInvalidRightJoin",
     "Right Join involving more than two tables is not supported."},

    {"dbexcpViewTextTooLong",
     "The view text exceeds the maximum length allowed."},
    {"dbexcpViewContainsParameter",
     "The view text contains a parameter."},
    {"dbexcpDataDictionary",
     "Data Dictionary error {0}."},

    //Analyzer errors
    {"dbexcpAccessRuleViolation",
     "Access rule violation. User {0} does not have {1} privilege on object {2}."},
    {"dbexcpDependentPrivilegeExists",
     "Dependent privilege descriptors still exists on SQL object {0}."},
    {"dbexcpAmbiguousColumnReference",
     "Column reference \"{0}\" ambiguous at position {1}."},
    {"dbexcpColumnNotFoundInTable",
     "Column \"{0}\" not found in table at position {1}."},
    {"dbexcpTableNameTwice",
     "Table or correlation name \"{0}\" specified twice at position {1}."},
    {"dbexcpInvalidTable",
     "Invalid table name \"{0}\" specified at position {1}."},
    {"dbexcpInvalidOrderByNumber",
     "Invalid ORDER BY number \"{0}\" specified at position {1}."},
    {"dbexcpOrderByExpNotFound",
       "ORDER BY expression not found in SELECT list."},

    {"dbexcpTableNotFound",
     "Cannot find the table \"{0}.{1}\"."},
    {"dbexcpIndexNotFound",
     "Cannot find the index \"{2}\" for the table \"{0}.{1}\"."},
    {"dbexcpTableExists",
     "The table \"{0}.{1}\" already exists."},
    {"dbexcpIndexExists",
     "The index \"{2}\" for the table \"{0}\".{1} already exists."},
    {"dbexcpSchemaNotFound",
     "Cannot find the schema \"{0}\" in the system catalog."},
    {"dbexcpColumnTooLong",
     "Column \"{2}\" of the table \"{0}.{1}\" is too long. Maximum allowed length is {3} " +
     "for this table pagesize. Recreate the database with a larger page size."},

    {"dbexcpMultiplePrimaryKeys",
     "Multiple Primary Keys were defined for the table. Only one Primary Key is allowed."},
    {"dbexcpKeyColumnNull",
     "The Key Column \"{0}\" did not specify NOT NULL. Key Columns do not allow null values."},
    {"dbexcpForeignKeyNotExist",
     "The Foreign Key {0} does not map to a primary key in table {1}. Each foreign key must reference " +
     "a table that has a primary key made up of the same columns as specified in the reference list."},

    {"dbexcpUndefinedColumn",
     "Column \"{0}\" is not defined in table \"{1}.{2}\";"},

    {"dbexcpDuplicateColumn",
     "Duplicate Column \"{2}\" found in the table \"{0}.{1}\"."},

    {"dbexcpNotGroupColumn",
     "Column \"{0}\" in the select list is not a grouping column."},

    {"dbexcpDatabaseNotFound",
     "Cannot find the database \"{0}\" in system table SYSDATABASES."},
    {"dbexcpUserNotFound",
     "Cannot find the user \"{1}\" in database \"{0}\" using the specified password."},
    {"dbexcpRoutineNotFound",
     "Cannot find the routine \"{0}.{1}\" with routine id {2} in system tables SYSROUTINES."},
    {"dbexcpTriggerNotFound",
     "Cannot find the trigger \"{0}.{1}\" in system table SYSTRIGGERS."},
    {"dbexcpNoRoutineFound",
     "Cannot find the routine \"{0}\" in system table SYSROUTINES using \"{1}\" as the existing CURRENT_PATH."},
    {"dbexcpRoutineAlreadyExists",
     "The routine \"{0}\" already exists in system table SYSROUTINES using \"{1}\" as the existing CURRENT_PATH."},
    {"dbexcpTriggerAlreadyExists",
     "The trigger \"{0}\" is already defined for table \"{1}\"."},
     { "dbexcpRoutineRuntimeException",
       "The external \"{0}\" routine had the following runtime exception \"{1}\""},
     { "dbexcpRoutineMethodNotFound",
       "The external \"{0}\" routine could not be found at \"{1}\""},
     { "dbexcpRoutineThrewException",
       "The external \"{0}\" routine threw an exception: \"{1}\""},
     { "dbexcpRoutineNameError",
       "The routine name \"{0}\" does not contain a \"{1}\" to delimit the method name."},

    {"dbexcpInvalidJoinColumnReference",
     "Invalid column \"{0}\" specified at position {1}. The column must be referenced in this specific join."},
    {"dbexcpCreateOpenDatabase",
     "Attempted to create a new database named \"{0}\" that is already opened."},
    {"dbexcpInvalidSysAdminCDB",
     "Attempted to create a new database named \"{0}\" with user: \"{1}\". Only SYSADMIN can be used to create a database."},
    {"dbexcpIncompatibleTypesInUnion",
     "Incompatible data types in UNION select expressions."},
    {"dbexcpNumberOfExpressionsDifferentInUnion",
     "The number of expressions in the SELECT statements in the UNION are different."},
    {"dbexcpSchemaIdNotFound",
     "Cannot find the schema with the id \"{0}\" in the system catalog."},
    {"dbexcpTableIdNotFound",
     "Cannot fin the table in the schema \"{0}\" with the id \"{1}}."},
     {"dbexcpUpdateSetDifferentNumber",
      "The Update statement Set clause found {0} target column(s) and {1} source expression(s). " +
      "The same number of values must be found in each."},

    {"dbexcpDropSysTableNotSysAdmin",
     "Only SysAdmin can drop the system table {0}.{1}."},
    {"dbexcpUpdateSysTableNotSysAdmin",
     "Only SysAdmin can update the system table {0}.{1}."},

     {"dbexcpNoPrimaryForeignKeysPair",
      "The foreign key table {0}.{1} does not have a primary key match to the referencing table."},
     {"dbexcpInvalidNegateDataType",
      "Invalid data type for a negate operation. The data type must be a type of the numeric family."},
     {"dbexcpPrimaryKeyDefaultNull",
      "The Primary Key column {0} cannot have a default value of NULL."},
     {"dbexcpInvalidConstraintType",
      "Invalid Constraint Type of {0} was specified."},
     {"dbexcpRoutineNotFound2",
      "Cannot find the routine \"{0}.{1}\" in system tables SYSROUTINES."},

     {"dbexcpInvalidFKColCnt",
      "Invalid Foreign Key Constraint {0}. Number of columns in the parent and child are not equal." +
      " The parent has {1} columns and the child has {2} columns."},
     {"dbexcpInvalidFKColMismatch",
      "Invalid Foreign Key Constraint {0}. The data type " +
      "of the parent column {1} is not the same as of the child column {2}."},
     {"dbexcpAccessRuleViolationSchemaCreate", "Access rule violation. User {0} is not the owner of the schema {1}" +
         " and cannot create the SQL Object {2}."},
     {"dbexcpAccessRuleViolationSchemaDrop","Access rule violation. User {0} is not the owner of the schema {1}" +
         " and cannot drop the SQL Object {2}."},
     {"dbexcpConstraintColumnNotFound",
      "Constraint definition column {0} is not a valid column of the table."},
     {"dbexcpColumnMultiUseInConstraint",
      "Column {0} occurs more than once in the same constraint definition."},
     {"dbexcpRoutineBodyLanguageMismatch",
      "The SQL Routine was defined to have an SQL body but the language specified was not SQL."},
     {"dbexcpUserRevokePrivilege",
      "User {0} does not have the revoke privilege of {1} on object {2}. The privilege was never granted."},
     {"dbexcpNotFullyQualifiedUsingClause",
      "The columns in the USING clause do not constitute a valid join condition."},
     { "dbexcpConstraintNotFound",
       "The constraint {0}.{1} not found."},
     { "dbexcpConstraintExists",
       "The constraint {0}.{1} already exists."},
     { "dbexcpNoPrimaryKeyFound",
       "No Primary Key was found for table {0}.{1}. An attempt was made to find a primary key because the table had been used in the reference clause of a foreign key constraint."},
     { "dbexcpLanguageRoutineBodyMismatch",
       "The SQL Routine was defined to have a LANGUAGE of SQL but contains an external body."},
     { "dbexcpRoutineNotOutParameter",
       "Not an OUT parameter at index[{0}]"},
     { "dbexcpRoutineTypesAllowed",
       "Only JDBC DECIMAL or JDBC NUMERIC Types allowed"},
     {"dbexcpDuplicateNaturalJoinColumn",
     "Natural Join encountered more than one left-hand table with the same column name."},
     {"dbexcpAmbiguousUsingJoinColumn",
     "A join specified a USING column that is ambiguous."},
     {"dbexcpAmbiguousViewColumnName",
     "The view column name {0} is ambiguous."},
     {"dbexcpNumViewColsMismatch",
     "The number of view column names declared does not equal the number of select list expressions."},
     {"dbexcpViewNotAllowed",
     "This operation is not allowed on a view."},
     {"dbexcpRefConstraintReferencesView",
      "A referential constraint cannot reference view {0}.{1}."},
     {"dbexcpViewNotUpdateable",
      "The target of this insert update or delete statement is a view and it is not updateable."},
     {"dbexcpSimilarIndexExists",
      "The index {2} on the table {0}.{1} not created. An index on the same key columns exists."},

     {"dbexcpDependentViewExists",
      "Dependent view {0}.{1} exists."},

    {"dbexcpInvalidSchema",
     "Invalid schema name. {0} specified at position {1}."},
    {"dbexcpInvalidSchemaList",
     "Invalid schema name list {0}."},
     {"dbexcpInvalidSchemaUser",
      "User {0} is not the owner of schema {1}. A user must be the owner of a schema to create objects in that schema."},

    //invalid operations errors
    {"dbexcpQueryError",
     "query optimization errors. {0}."},
    {"dbexcpRuntimeExecution",
     "run-time execution errors. {0}."},
    {"dbexcpRTEBind",
     "An illegal attempt to perform an internal Bind command occurred."},
    {"dbexcpRTEDescribe",
     "An illegal attempt to perform an internal Describe command occurred."},
    {"dbexcpRTEFetch",
     "An illegal attempt to perform an internal Fetch command occurred."},
    {"dbexcpMarkerMismatch",
     "Dynamic parameter markers and Bind variable count mismatch. " +
     "Number of parameter markers: {0}. Number of bind variables: {1}."},
    {"dbexcpInvalidBooleanValue",
     "The following value: {0} is not a valid SQL Boolean value."},
    {"dbexcpNotSupported",
     "Not supported {0}"},
    {"dbexcpCastResultType",
      "Illegal cast operation between type: {0} and type: {1}." },
      {"dbexcpNullNotAllowed",
       "Attempted to insert a NULL value into a column that specified NOT NULL." },
    {"dbexcpLogOffInTxn",
     "Attempt to turn off log in the middle of a transaction."},
    {"dbexcpInvStmtForPlanOnly",
     "Only Select Statements are allowed in the \"plan only\" mode."},
    {"dbexcpNotSingleScalarValue",
      "SubQuery result is not a single scalar value.",
      },
    {"dbexcpInvalidResultSet",
       "Result Set {0} is an invalid/non-existent database result set."},
    {"dbexcpRTEGetResultSet",
       "An illegal attempt to perform an internal GetResultSet command occurred."},
    {"dbexcpUserSignalStatementInvoked",
       "{0}." },
    {"dbexcpInvalidConversion",
       "An attempt was made to convert between incompatible data types." },
    {"dbexcpDefaultValueRequired",
       "Default value is required for specifying NOT NULL."},
    {"dbexcpInvalidResultSetType",
       "ResultSet does not support this type {0}."},
    {"dbexcpInvalidResultSetCType",
       "ResultSet does not support this concurrency type {0}."},
    {"dbexcpInvalidResultSetMethod",
       "Method is not supported with this ResultSet type."},

    {"dbexcpLogOnInTxn",
     "Attempt to turn on log in the middle of a transaction.  Commit " +
     "or rollback transaction before making changes to datalog."},

    {"dbexcpInvalidIsolationAccessCombo",
     "Invalid combination of isolation level and transaction access mode. " +
     " Please refer to documentation for further help."},

    {"dbexcpInvalidConnection",
     "Invalid connection used for XA transactions."},
    {"dbexcpNoConnectionFound",
     "Not in a connection for XA transactions."},
    {"dbexcpXATranExist",
     "XA transaction exists."},
    {"dbexcpXATranNotFound",
     "XA transaction not found."},
    {"dbexcpXAInvalidScan",
     "Invalid flag for recovery scan."},
    {"dbexcpTxnInUse",
      "Transaction is in use in another session."},
    { "dbexcpSetTransactionFailed",
      "Cannot set transaction to current session - it is attaching to "
      + "another transaction."},
      {
        "dbexcpAmbigousCursorName",
        "Ambiguous cursor name. {0}."
      }
      ,
      {
        "dbexcpInvalidCursorName",
        "Invalid cursor name. {0}."
      }
      ,
      {
        "dbexcpCursorSensitivityRejected",
        "Cursor sensitivity request rejected. {0}."
      }
      ,
      {
        "dbexcpCursorSensitivityFailed",
        "Cursor sensitivity request failed. {0}."
      }
      ,
      {
        "dbexcpInvalidCursorState",
        "Invalid cursor state. {0}."
      }
      ,
      {
        "dbexcpDEStringRightTruncation",
        "Data exception -- string data right truncation. {0}."
      }
      ,
      {
        "dbexcpDENullValueNoIndicator",
        "Data exception -- null value no indicator parameter. {0}."
      }
      ,
      {
        "dbexcpDENumericValueRange",
        "Data exception -- numeric value out of range. {0}."
      }
      ,
      {
        "dbexcpDENullValueNotAllowed",
        "Data exception -- null value not allowed. {0}."
      }
      ,
      {
        "dbexcpDEErrorInAssignment",
        "Data exception -- error in assignment. {0}."
      }
      ,
      {
        "dbexcpDEInvalidDatetimeFormat",
        "Data exception -- invalid datetime format. {0}."
      }
      ,
      {
        "dbexcpDEDatetimeOverflow",
        "Data exception -- datetime field overflow. {0}."
      }
      ,
      {
        "dbexcpDEInvalidTimezone",
        "Data exception -- invalid timezone displacement. {0}."
      }
      ,
      {
        "dbexcpDEInvalidIndicatorValue",
        "Data exception -- invalid indicator parameter value. {0}."
      }
      ,
      {
        "dbexcpDESubstringError",
        "Data exception -- substring error. {0}."
      }
      ,
      {
        "dbexcpDEDivisionByZero",
        "Data exception -- division by zero. {0}."
      }
      ,
      {
        "dbexcpDEInvalidUpdateValue",
        "Data exception -- invalid update value. {0}."
      }
      ,
      {
        "dbexcpDEIntervalOverflow",
        "Data exception -- interval field overflow. {0}."
      }
      ,
      {
        "dbexcpDEInvalidCharCast",
        "Data exception -- invalid character for cast. {0}."
      }
      ,
      {
        "dbexcpDEInvalidEscapeChar",
        "Data exception -- invalid escape character. {0}."
      }
      ,
      {
        "dbexcpDEInvalidLimitValue",
        "Data exception -- invalid limit value. {0}."
      }
      ,
      {
        "dbexcpDEIndicatorOverflow",
        "Data exception -- indicator overflow. {0}."
      }
      ,
      {
        "dbexcpDEInvalidParameterValue",
        "Data exception -- invalid parameter value. {0}."
      }
      ,
      {
        "dbexcpDEInvalidEscapeSequence",
        "Data exception -- invalid escape sequence. {0}."
      }
      ,
      {
        "dbexcpDEStringLengthMismatch",
        "Data exception -- string data length mismatch. {0}."
      }
      ,
      {
        "dbexcpDETrimError",
        "Data exception -- trim error. {0}."
      }
      ,
      {
        "dbexcpDERowAlreadyExists",
        "Data exception -- row already exist in index {0} on table {1}."
      }
      ,
      {
        "dbexcpDENullValueInTarget",
        "Data exception -- null value in reference target. {0}."
      }
      ,
      {
        "dbexcpDEInvalidExpression",
        "Data exception -- invalid regular expression. {0}."
      }
      ,
      {
        "dbexcpDENullRowNotAllowed",
        "Data exception -- null row not permitted in table. {0}."
      }
      ,
      {
        "dbexcpDENoApplicableCastOperator", 
        "Data Exception -- No Applicable Cast Operator. from SQL type {0} to SQL type {1}"
      }
      ,
      { 
        "dbexcpUserAlreadyExists", 
        "User {0} already exists in the database."
      }
      , 
      { 
        "dbexcpSchemaAlreadyExists", 
        "Schema {0} already exists in the database."
      }
      ,
      {
        "dbexcpDuplicateRow",
        "Duplicate row found in unique index."
      }
      ,
      {
        "dbexcpDEDataRightTruncation",
        "Data exception -- data right truncation. {0}."
      }
      ,
      {
        "dbexcpERContainingSQLDisallowed",
        "External routine exception -- containing SQL not permitted. {0}."
      }
      ,
      {
        "dbexcpERModifyingSQLDisallowed",
        "External routine exception -- modifying SQL not permitted. {0}."
      }
      ,
      {
        "dbexcpERProhibitedSQLStmt",
        "External routine exception -- prohibited SQL statement {0} " +
        "not permitted."
      }
      ,
      {
        "dbexcpERReadingSQLDisallowed",
        "External routine exception -- reading SQL-data not " +
        "permitted. {0}."
      }
      ,
      {
        "dbexcpERInvalidSQLStateReturned",
        "External routine invocation exception -- invalid " +
        "SQLSTATE returned. {0}."
      }
      ,
      {
        "dbexcpERNullValueNotAllowed",
        "External routine invocation exception -- null value not " +
        "allowed. {0}."
      }
      ,
      {
        "dbexcpSRModifyingSQLDisallowed",
        "SQL routine exception -- modifying SQL-data not " +
        "permitted. {0}."
      }
      ,
      {
        "dbexcpSRProhibitedSQLStmt",
        "SQL routine exception -- prohibited SQL-statement {0} " +
        "attempted."
      }
      ,
      {
        "dbexcpSRReadingSQLDisallowed",
        "SQL routine exception -- reading SQL-data not " +
        "permitted. {0}."
      }
      ,
      {
        "dbexcpSRNoReturnStatementExecuted",
        "SQL routine exception -- function {0} executed no return"
        + " statement."
      }
      ,
      {
        "dbexcpInvalidTransactionInitiation",
        "Invalid transaction initiation. {0}."
      }
      ,
      {
        "dbexcpITSActiveSQLX",
        "Invalid transaction state -- active SQL-transaction. {0}."
      }
      ,
      {
        "dbexcpITSBranchXactive",
        "Invalid transaction state -- branch transaction already " +
        "active. {0}."
      }
      ,
      {
        "dbexcpITSAccessMode",
        "Invalid transaction state -- inappropriate access mode " +
        "for branch transaction. {0}."
      }
      ,
      {
        "dbexcpITSIsolationLevel",
        "Invalid transaction state -- inappropriate isolation " +
        "level for branch transaction. {0}."
      }
      ,
      {
        "dbexcpITSNoActiveSQLX",
        "Invalid transaction state -- no active SQL-transaction " +
        "for branch transaction. {0}."
      }
      ,
      {
        "dbexcpITSReadOnlySQLX",
        "Invalid transaction state -- read-only SQL-transaction. {0}."
      }
      ,
      {
        "dbexcpITSMixingSchemaDataStmts",
        "Invalid transaction state -- schema and data statement " +
        "mixing not supported. {0}."
      }
      ,
      {
        "dbexcpITSHeldCursorIsolationLevel",
        "Invalid transaction state -- held cursor requires same " +
        "isolation level. {0}."
      }
      ,
      {
        "dbexcpITSInvalidXTermination",
        "Invalid transaction termination. {0}."
      }
      ,
      {
        "dbexcpXRBSerializationFailure",
        "Transaction rollback serialization failure. {0}."
      }
      ,
      {
        "dbexcpXRBIntegrityConstraintViolation",
        "Transaction rollback integrity constraint violation. {0}."
      }
      ,
      {
        "dbexcpXRBCompletionUnknown",
        "Transaction rollback statement completion unknown. {0}."
      }
      ,
      {
        "dbexcpXRBTriggeredActionExcept",
        "Transaction rollback triggered action exception. {0}."
      }
      ,
      {
        "dbexcpSavepointSpecificationExcept",
        "Savepoint invalid specification exception. {0}."
      }
      ,
      {
        "dbexcpTooManySavepoints",
        "Too many savepoints. {0}."
      }
      ,{
        "dbexcpStmtNotAllowed",
        "Transaction Access Mode is READ_ONLY. No statement that modifies data is allowed in this mode."
     }      ,
      {
        "dbexcpDataLogOff",
        "Data Log is off for this table. This statement is not allowed."
      }
      ,{
        "dbexcpIOException",
        "IOException happened in {0} {1}."
     }
     ,{
        "dbexcpTriggerActionException",
        "Triggered action exception. {0}."
       }
      ,{
        "dbexcpTriggerDataChangeViolation",
        "Triggered data change violation. {0}."
       }
      ,{
        "dbexcpCardinalityViolation",
        "Cardinality violation. {0}."
       }
      ,{
        "dbexcpWithCheckOptionViolation",
        "With check option violation. {0}."
       }
      ,{
         "dbexcpIntegrityConstraintViolation",
         "Integrity constraint violation occurred with constraint {0}."
       }
       ,{
         "dbexcpXA_RBBASE",
         "The inclusive lower bound of the rollback codes."
       }
       ,{
         "dbexcpXA_RBROLLBACK",
         "Rollback was caused by unspecified reason."
       }
       ,{
         "dbexcpXA_RBCOMMFAIL",
         "Rollback was caused by communication failure."
       }
       ,{
         "dbexcpXA_RBDEADLOCK",
         "A deadlock was detected."
       }
       ,{
         "dbexcpXA_RBINTEGRITY",
         "A condition that violates the integrity of the resource was detected."
       }
       ,{
         "dbexcpXA_RBOTHER",
         "The resource manager rolled back the transaction branch for a reason not on this list."
       }
       ,{
         "dbexcpXA_RBPROTO",
         "A protocol error occured in the resource manager."
       }
       ,{
         "dbexcpXA_RBTIMEOUT",
         "A transaction branch took too long."
       }
       ,{
         "dbexcpXA_RBTRANSIENT",
         "May retry the transaction branch."
       }
       ,{
         "dbexcpXA_RBEND",
         "The inclusive upper bound of the rollback error code."
       }
       ,{
         "dbexcpXA_NOMIGRATE",
         "Resumption must occur where suspension occured."
       }
       ,{
         "dbexcpXA_HEURHAZ",
         "The transaction branch may have been heuristically completed."
       }
       ,{
         "dbexcpXA_HEURCOM",
         "The transaction branch has been heuristically committed."
       }
       ,{
         "dbexcpXA_HEURRB",
         "The transaction branch has been heuristically rolled back."
       }
       ,{
         "dbexcpXA_HEURMIX",
         "The transaction branch has been heuristically committed and rolled back."
       }
       ,{
         "dbexcpXA_RETRY",
         "Routine returned with no effect and may be reissued."
       }
       ,{
         "dbexcpXA_RDONLY",
         "The transaction branch has been read-only and has been committed."
       }
       ,{
         "dbexcpXAER_ASYNC",
         "Asynchronous operation already outstanding."
       }
       ,{
         "dbexcpXAER_RMERR",
         "A resource manager error has occured in the transaction branch."
       }
       ,{
         "dbexcpXAER_NOTA",
         "The XID is not valid."
       }
       ,{
         "dbexcpXAER_INVAL",
         "Invalid arguments were given."
       }
       ,{
         "dbexcpXAER_PROTO",
         "Routine was invoked in an inproper context."
       }
       ,{
         "dbexcpXAER_RMFAIL",
         "Resource manager is unavailable."
       }
       ,{
         "dbexcpXAER_DUPID",
         "The XID already exists."
       }
       ,{
         "dbexcpXAER_OUTSIDE",
         "The resource manager is doing work outside global transaction."
       }
    ,{"dbexcpCatalogsError",
     "System catalog errors. {0}."},
    {"dbexcpCatalogsIntErr",
     "System catalog internal error. {0}."},
    {"dbexcpSpaceMgrError",
     "Space manager errors. {0}."},
    {"dbexcpCacheErrFull",
     "Cache Full. Current size is {0} pages. Increase the size of the cache using the cache.size=<number of pages>"},
    {"dbexcpCacheErrIOError",
     "Cache manager I/O error. {0}."},
    {"dbexcpCacheErrPageNotFound",
     "Cache manager did not find requested page. Either retry the system and try again or contact Technical Support."},
    {"dbexcpCacheErrPageZeroNotAllowed",
     "Cache Manager Page Zero is a reserved page. Either retry the system and try again or contact Technical Support."},
    {"dbexcpCacheErrPageNotFlushable",
     "Cache Manager Commit detected not all pages have zero ref count first offending page number {0}. Either retry the system and try again or contact Technical Support."},
    {"dbexcpCacheErrPageFactoryNull",
     "Page factory is null. Either retry the system and try again or contact Technical Support."},
    {"dbexcpCacheDatabaseNotFound",
     "Database {0} does not exist or cannot be found in " +
     "database home {1} specified either specify database.home" +
     "=<folder> in pointbase.ini or use the <URL>;database.home=<folder> to indicate " +
     "the database folder. pointbase.ini should be available in the current folder or " +
     "you can specify the location for pointbase.ini with java -D:property=value where " +
     "\"property\" is pointbase.ini and \"value\" is <path>pointbase.ini."},
     {"dbexcpCacheServerDatabaseNotFound",
       "Database {0} does not exist or cannot be found. " +
       "Please check the URL."},
    {"dbexcpCacheDatabaseAlreadyExists",
     "An attempt (on {0}) to create a database failed because the database already exists."},
    {"dbexcpCacheErrRefCountBelowZero",
     "Page has a negative ref count: {0} {1}. Either retry the system and try again or contact Technical Support."},
    {"dbexcpCacheNoContext",
     "No cache context has been set. Either retry the system and try again or contact Technical Support."},
    {"dbexcpCacheFileOverflow",
      "This PointBase version {0} is limited to {1}MB. To obtain " +
      "a full use version visit https://www.vendor.example/products/purchase/store.html " +
      "contact PointBase at sales@vendor.example or call toll free at +1(555) 555-0101 (U.S. " +
      "& Canada) or +1(555) 555-0150 (International)."},
     { "dbexcpCacheFileIntegrityError",
       "SEVERE ERROR!!! The database file [{0}] has failed an integrity " +
       "check. A possible reasons for this is a change in page size. " +
       "See the documentation for control over this parameter. The database " +
       "will be shutdown."},
     { "dbexcpCacheFileOpenError",
       "The database lock file " +
       "[{0}] indicates that the database is currently open in another process."},

    {"dbexcpTransactionMgrError",
     "Transaction manager errors. {0}."},
    {"dbexcpLogMgrError",
     "Log manager errors. {0}."},
    {"dbexcpRecoveryMgrError",
     "Recovery manager errors. {0}."},
    {"dbexcpReplicationMgrError",
     "Replication manager errors. {0}."},
    {"dbexcpFilterTableNotSpecified",
     "Filtering table {0} not specified in the list of table referenced. One must specify tables in the list of the command."},
    {"dbexcpUnisyncTableNotFound",
    "The table {0} specified in the UNISYNC command cannot be found. Be sure that the table exists and the user has synchronization privileges."},

    {"dbexcpFileIOError",
     "File I/O errors. {0}."},

    {"dbexcpUnsupportedEncodingException",
     "Character encoding {0} is not supported by the system."},

    {"dbexcpDbgaErrorOnPropertiesFile",
     "The properties file ({0}) encountered a problem: {1}. The PointBase.ini file has been specified incorrectly."},
    {"dbexcpDbgaManagerCreationFailure",
     "Class creation ({0}) error: {1}. Either retry the system and try again or contact Technical Support."},
    {"dbexcpSortOutOfMemory",
     "The sort could not complete because memory was exceeded. Try decreasing sort.size=<KB> in PointBase.ini"},
    {"dbexcpSortNoSuchElement",
     "No such element. (nextElement cannot go beyond end of collection)"},
    {"dbexcpSortClassCastException",
     "The elements could not be cast to the appropriate sort interface"},
    {"dbexcpSortIOException",
     "I/O Exception occurred during external sorting {0}"},
    {"dbexcpDtClassCastException",
     "Operation {0} not permitted on incompatible types {1} {2}"},
     {"dbexcpUnknownMarkerType",
      "Marker type cannot be determined. The data type of the dynamic parameter marker is an invalid SQL data type."},
    {"dbexcpInvalidOperandType",
     "The data type of the operand is an invalid SQL data type."},
    {"dbexcpInvalidNumberFormat",
     "The value \"{0}\" cannot be converted to a number."},
    {"dbexcpDefaultValueConvertError",
     "The default value \"{0}\" cannot be converted to {1}."},

    {"dbexcpMismatchedLocale",
     "The expression \"{0}\" cannot be used in a comparison predicate with \"{1}\" "
     + "because they have incompatible collation sequences."},

    {"dbexcpStartupException",
     "Startup Exception: {0}. Either retry the system and try again or contact Technical Support."},

    { "dbexcpDBInitException",
      "Database Initialization failed. Reason: {0}.",
    },

    { "dbexcpDBAlreadyExists",
      "Database {0} already exists. Drop the database and recreate it.",
    },
    { "dbexcpInsertFailure",
      "Failed to insert key into btree page. This is a fatal error.",
    },

    { "dbexcpLobOffsetOutOfRange",
      "Specified LOB offset {0} is out of range. " +
      "Valid values are from 0 to {1}.",
    },

    { "dbexcpLobReadFailure",
      "Failed to read LOB data from input stream. IOException = {0}.",
    },

    { "dbexcpDataIsStream",
      "Data Exception -- data is a stream of bytes for parameter {0}",
    },

    {"dbexcpLobTooLargeForConversion",
     "Attempted to convert a large lob to an in memory string. JVM is OutOfMemory.",
    },

    {"dbexcpNetNoServerSideShadowObject",
      "Method called on an object not found in the object map."
     },
    {"dbexcpNetNoMethodOfThisName",
     "No Nethod of this name found on this object"
    },
    {"dbexcpNetIOException",
     "An IO Exception occurred: {0}"
    },
    {"dbexcpNetMaxConnectionsExceeded",
    "The maximum number of connections {0} has been exceeded."},
    {"dbexcpLockTimeOut",
      "Lock time out; try later."
     },
    {"dbexcpLockPromotionTimeOut",
     "Lock Promotion timed out; try later."
    },
    {"dbexcpLockEscalationTimeOut",
     "Lock escalation failed; try later."
    },
    {"dbexcpTableLockNotFound",
     "LockManager Internal error; Table lock not found."
    },
    {"dbexcpTableLockNotCompatible",
     "LockManager Internal error; table lock incompatible."
    },
    {"dbexcpRefIntegrityViolation",
     "Referential Integrity Violation. {0}.{1} references {2}.{3}"
    },

    {"dbexcpBlobIOError",
      "IO Exception when creating a Blob object : {0}"},
    {"dbexcpBlobLengthTooLarge",
     "Requested length on {0} of a Blob is too large."},
    {"dbexcpClobIOError",
      "IO Exception when creating a Clob object : {0}"},
    {"dbexcpClobIOErrorGetAsciiStream",
      "IO Exception occurred on {0} of a Clob :  {1}"},
    {"dbexcpClobLengthTooLarge",
     "Requested length on {0} of a Clob is too large."},
    {"dbexcpStatementClosed",
      "This statement is closed."},
    {"dbexcpSelectStatementNotAllowed",
      "Select Statement is not allowed in executeUpdate or executeBatch."},
     {"dbexcpSetAutoCommitToFalse",
       "Set Auto commit to false before you perform executeBatch."},
    {"dbexcpNoStatementsAvailable",
      "There are no Statements available to perform executeBatch."},
    {"dbexcpMethodNotSupported",
      "{0} not supported."},
    {"dbexcpJDBCAPINotSupported",
      "JDBC {0} Core API Method not yet supported."},
    {"dbexcpNoBindVariablesAvailable",
      "There are no bind variables to bind with the statement."},
    {"dbexcpObjectNotSerializable",
      "Object {0} not serializable."},
    {"dbexcpObjectIOException",
      "IOException occurred on {0} of PreparedStatement : {1}"},
    {"dbexcpBindVaraiblesExceeded",
      "Parameter Index {0} exceeds the number of bind variables"},
    {"dbexcpColumnNotExists",
      "Column [{0}] does not exists in the result set."},
    {"dbexcpDateFormatError",
      "Date format error : {0}"},
    {"dbexcpNumberFormatError",
      "Number Fromat error  : {0}"},
    {"dbexcpInvalidatedResultSet",
      "This result set has been invalidated."},

    {"dbexcpResultSetIOErrorGetBytes",
      "IO Exception ocurred on {0} of a ResultSet : {1}"},
     {"dbexcpParserSyntaxError",
      "Syntax error in parsing native SQL statement within : {0}"},
    {"dbexcpResultSetIOException",
      "IOException occurred on {0} of ResultSet : {1}"},
     {"dbexcpPrimitivesIOException",
      "IOException occurred on {0} of JDBCPrimitives : {1}"},
    {"dbexcpConnectionURLError",
      "Malformed URL format is: jdbc:{0}://hostname[:port]/database ({1})"},
    {"dbexcpConnectionRejected",
      "{0} server rejected SQL connection."},
    {"dbexcpMismatchClientServerVersions",
      "{0} server returned unexpected data probably because mismatch versions of {0} client and {0} server."},
    {"dbexcpServerNewerVersion",
      "{0} server is a newer version than {0} client Server Version: {1} Client Version: {2}"},
    {"dbexcpConnectionIOError",
      "IO Exception when creating a netJDBCConnection object : {0}"},
    {"dbexcpInvalidRsState",
      "Result set is in an invalid state. May be before the first row or after the last row."},
    {"dbexcpWrongMethod",
      "{0}(String) method not allowed on a Prepared Statement."},
    {"dbexcpCancelled",
     "Execution cancelled due to autocommit or user request."},
    {"dbexcpInvalidFetchSize", "Fetch size must be greater or equal to 0 value is {0}."},
    {"dbexcpInvalidMaxRows", "Max rows must be greater or equal to 0 value is {0}."},

    {"dbexcpInvalidMaxFieldSize", "Field size must be greater or equal to 0 value is {0}."},

    {"dbexcpOnlySelectStatementAllowed",
      "Only Select Statements are allowed in the executeQuery."},
     {"dbexcpInvalidTime", "Query time out value should be greater or equal to 0 value is {0}."},
     {"dbexcpTrigAliasNotSupported", "The referencing alias {0} is not supported."},
     {"dbexcpTrigSetNotAllowed",
         "{0} assignment allowed for before triggers only."
     },
 {"dbexcpAnotherDatabaseAlreadyOpen",
     "Attempted to open a database named \"{0}\" when another database named \"{1}\" is already open."
   },
     {"dbexcpWrongPatternProvided",
         "Wrong pattern [{0}] provided in [{1}] for [{2}]."
  },
    {"dbexcpInvalidParameter",
       "Invalid Parameter [{0}] in [{1}] for [{2}]. [{3}] not allowed."
  },
   {"dbexcpInvalidArrayParameter",
        "Invalid Array parameter [{0}] in [{1}] for [{2}]. Length should be greater than 0."
 },
 {"dbexcpSeverShutDown",
      "shutdown called on the server."
},
{"dbexcpSeverShutDownForce",
     "shutdown force called on the server."
},
    {"dbexcpCanNotShutDownServer",
       "Can not shutdown the server. {0} users currently connected. Use shutdown force to shutdown."
     },
 
    {"dbexcpDatabaseCreationNotAllowed",
       "You are not allowed to create a new database."
     },
    {"dbexcpMaxDBSizeReached",
       "Maximum supported Database size has been reached."
     },
        { "dbexcpWRoleNotRevoked", "Warning -- Grantor {0} cannot revoke the role {1} from {2}. The role was never granted." } ,
        {"dbexcpWDBExistsConnecting","Database {0} already exists. Connecting to {0} database."},
        {"dbexcpWDBExistsOverwriting", "Database {0} already existed. Created a new database {0}."} ,
        {"dbexcpWGrantToDBANotAllowed","Warning -- Granting or revoking to DBA-level user or role {0} is not allowed." },
        {"dbexcpWGrantToSchemaOwnerNotAllowed","Warning -- Granting or revoking to schema owner {0} is not allowed." },
        {"dbexcpWCannotGrantPrivToYourGrantor", "Warning -- Grantor {0} cannot grant {1} privilege on object {3} to {2} because {2} is a grantor of the privilege to {0}." } ,
        {"dbexcpWCannotGrantRoleToYourGrantor", "Warning -- Grantor {0} cannot grant the role {1} to {2} because {2} is a grantor of the role to {0}." } ,
        {"dbexcpWDefaultRoleNotSet","Warning -- Default role not set. User {0} does not have the proper authority on role {1}."},
        {"dbexcpCursorDowngraded","Warning -- Cursor is downgraded to {0}. See cursor downgrading rules for detail."},
        {"dbexcpWPreviousDBCreateFailed","Database {0} existed but was never completely created. The database has been deleted and re-created."},
        { "dbexcpWBinaryDataRightTruncation", "Warning -- binary data right truncation." },
        { "dbexcpWReadOnlyDb", "This user does not have write permission to any of the database files or log files. The database will be opened read only." },
        { "dbexcpTriggerUpgradeFailed", "Trigger exists in table {0} - cannot automatically upgrade db to version {1}. Please drop all triggers before upgrading db version."} ,
        { "dbexcpLicenseFileNotFoundDefault", "License file can not be located in the current folder nor {0}." } ,
        { "dbexcpLicenseFileNotFound", "{0} License file can not be located." } ,
        { "dbexcpLicenseFileInvalidDefault", "License file is invalid." } ,
        { "dbexcpLicenseFileInvalid", "{0} License file is invalid." } ,
        { "dbexcpVersionNotSame", "The version {0} in the license file does not the match the version {1} in use." } ,
        { "dbexcpEncryptionNotAllowed", "Use of encryption is not permitted by your license." } ,
        { "dbexcpLicenseFileNotMatching", "{0} License file does not match the product in use." } ,
        { "dbexcpLicenseFileNotMatchingDefault", "License file does not match the product in use." } ,
        { "dbexcpUpgradeFailed", "Cannot automatically upgrade db to version {0} - recovery required using original version." } ,
        { "dbexcpVersionNotMatch", "Release version {0} is lower than database version {1}." } ,
        { "dbexcpUseWithError", "License is valid only to use with \"{0}\"." } ,
        { "dbexcpNodeError", "License is valid only to use with node \"{0}\"." } ,
        { "dbexcpIniFileNotFound", "Ini file \"{0}\" not found." } ,
        { "dbexcpInvalidRowTrigger", "Aliases {0} specified are not allowed in this ROW trigger." } ,
        { "dbexcpInvalidInsertTrigger", "Aliases {0} specified are not allowed in this INSERT trigger." } ,
        { "dbexcpInvalidDeleteTrigger", "Aliases {0} specified are not allowed in this DELETE trigger." } ,
        { "dbexcpInvalidStatementTrigger", "Aliases {0} specified are not allowed in this STATEMENT trigger." } ,
        { "dbexcpInvalidBeforeTrigger", "Aliases {0} specified are not allowed in this BEFORE trigger." } ,
        { "dbexcpDifferentUnionTypes", "All union operators must be UNION DISTINCT or they all must be UNION ALL."},
        { "dbexcpInvalidDatatypeForIdentity","IDENTITY property can be defined on exact NUMERIC column types only."},
        { "dbexcpInvalidIdentityValue","IDENTITY start_value and increment_value can only be positive exact NUMERIC value."},
        { "dbexcpDuplicateIdentityColumn","More Than one Identity Column is not allowed per table."},
        { "dbexcpGeneratedKeysLimitReached", "Generated Keys limit of \"{0}\" keys reached per statement."},
        { "dbexcpIdentityColumnNoUpdate", "Identity Column \"{0}\" can not be updated."},
        { "dbexcpTriggerStmtNotAllowed", "Transaction statements are not allowed in trigger."},
        { "dbexcpTriggerCompilationErr", "The Statement {0} has a compilation error: {1}"},
        { "dbexcpConstantAllowedInValues", "Only constant expressions are allowed in values clause - {0}."},
        { "dbexcpUnterminatedComment", "The comment that began at position {0} was not terminated properly."},
        { "dbexcpIndexRowTooLong", "The combined declared length of the columns in the index {2} for the table {0}.{1} exceeds the maximum allowed for a page size of {3} by {4} bytes."},
        { "dbexcpColumnNameIsReservedWord", "The column name {0} is a reserved word."},
        { "dbexcpSubQueryNotAllowedInTrigger", "Subqueries are not currently supported in the WHEN clause of a trigger definition."},
        { "dbexcpInvalidLocale", "Invalid country code or language code."},
        { "dbexcpInvalidDeferrableConstraint","Invalid deferrable constraint setting."},
        { "dbexcpDeferredUniqueConstraintNotSupported","deferrable constraint is not supported on unique constraint."} ,
        { "dbexcpConstraintIsNotDeferrable","constraint {0}.{1} is not deferrable."} ,
        { "dbexcpIndexKeyTooLong", "The combined length of the key columns in the index {2} for the table {0}.{1} exceeds the maximum allowed."},
        { "dbexcpCaseAllResultsNull", "A case expression must specify at least one non-null result."},
        { "dbexcpDependentConstraintsExist", "Dependent constraints exist on SQL object {0}." } ,
        { "dbexcpRoutineNullParameterException", "Parameter number {0} of the external \"{1}\" routine has a value which is SQL null and a primitive formal parameter type. This is not allowed. Please write a new version of the method that replaces the primitive type with a wrapper class type and properly handles null values." } ,
        { "dbexcpRoutineSpecificSchemaMismatch", "The schema \"{1}\" specified for the specific name must match the schema \"{0}\" specified for the routine name." } ,
        { "dbexcpIllegalUserOrRoleName", "User or role {0} is not a valid user or role name." } ,
        { "dbexcpUserOrRoleNotFound", "User or role {0} not found." } ,
        { "dbexcpRoleAlreadyExists", "Role {0} already exists." } ,
        { "dbexcpRoleGrantCycle", "Role {0} cannot be granted to role {1} because this would result in a role grant cycle." } ,
        { "dbexcpCurrentRoleIsNull", "Cannot specify CURRENT_ROLE because it is null."} ,
        { "dbexcpCannotDropPredefinedUser", "Cannot drop one of the predefined users PBPUBLIC or PBSYSADMIN." } ,
        { "dbexcpCannotDropPredefinedRole", "Cannot drop one of the predefined roles DBA or READALL." } ,
        { "dbexcpCannotDropDBOwner", "Cannot drop the owner of the database." } ,
        { "dbexcpRoleAccessRuleViolation", "Role access rule violation. User {0} does not have the proper authority on role {1}." } ,
        { "dbexcpGrantPrivViolation", "Grantor {0} does not have {1} privilege with grant option on object {2}." } ,
        { "dbexcpGrantRoleViolation", "Grantor {0} does not have authority with admin option to the role {1}." } ,
        { "dbexcpDependentTablePrivExists", "Dependent table privilege descriptors exist." } ,
        { "dbexcpDependentColumnPrivExists", "Dependent column privilege descriptors exist." } ,
        { "dbexcpDependentRoutinePrivExists", "Dependent routine privilege descriptors exist." } ,
        { "dbexcpDependentRoleExists", "Dependent role descriptors exist." } ,
        { "dbexcpDependentUserExists", "Dependent user {0} has this role as their default role." } ,
        { "dbexcpNotAuthorized", "You do not have the required authority to perform this operation." } ,
        { "dbexcpMustBeDBA", "You must have DBA-level authority to perform this operation." } ,
        { "dbexcpIndexAndTableSchemaNotSame", "Index schema {0} must be the same as the table schema {1}." } ,
        { "dbexcpDependentIndexesExist", "Dependent indexes exist on SQL object {0}." } ,
        { "dbexcpDependentRoutinesExist", "Dependent routines exist on SQL object {0}." } ,
        { "dbexcpDependentSchemasExist", "Dependent schemas exist on SQL object {0}." } ,
        { "dbexcpDependentTablesExist", "Dependent tables exist on SQL object {0}." } ,
        { "dbexcpDependentTriggersExist", "Dependent triggers exist on SQL object {0}." } ,
        { "dbexcpInvalidPassword", "Invalid password specified." } ,
        { "dbexcpPredefinedUserAlreadyExists", "Reserved username PBPUBLIC PBSYSADMIN PBDBA or READALL already exists. You must drop this user before continuing." } ,
        { "dbexcpTableChanged", "Table {0}.{1} has been changed. It might be dropped and recreated." },
        { "dbexcpRoutineMustBeStatic", "The external \"{0}\" routine must be declared to be static." } ,
        { "dbexcpDependentViewsExist", "Dependent views exist: {0}." } ,
        { "dbexcpRenameTableSchemaInvalid", "Rename Table can not specify different schema from source table schema: {0}." } ,
        { "dbexcpRenameTableNameExists", "Rename Table specified a table name that already exists: {0}." } ,
        { "dbexcpTempTableNotAllowed", "Temp Table  \"{0}.{1}\"  can not be used in this statement." } ,
        { "dbexcpPrimaryKeyRequired", "A key sequenced table must declare a primary key." },
        { "dbexcpPrimaryKeyAlreadyExists", "A primary key has already been declared for this table."},
        { "dbexcpPrimaryKeyCannotBeDropped", "Cannot drop the primary key of a key sequenced table."},
        { "dbexcpColumnCannotBeDropped", "Cannot drop a column of a key sequenced table."},
        { "dbexcpIdentityColumnNotAllowed", "You cannot add an identity column to a key sequenced table."},
        { "dbexcpTempKeySequencedTabsNotSupported", "Temporary key sequenced tables are currently not supported."},
        { "dbexcpForUpdateNotAllowed", "Select for update is not allowed with {0}."},
        { "dbexcpAmbiguousOrderByReference", "The Order By reference at position {0} is ambiguous."},
        { "dbexcpTableStructureNotMatch", "Table {0} exists and structure not match - {1}."},
        { "dbexcpCallStatementRequired", "This method may be invoked only after executing a stored procedure."},
        { "dbexcpRoutineInvalidParamIndex", "{0} is not a valid parameter index." } ,
        { "dbexcpCantAlterDataType", "Cannot alter data type of a column." } ,
        { "dbexcpCantDecDataLength", "Cannot decrease data length of a column. Original Length {0}. Requested Length {1}." } ,
        { "dbexcpCantAlterColUsedInRC", "Cannot alter a column in a foreign key or referenced by a foreign key." } ,
        { "dbexcpCantAlterDefValInIndexTable", "Cannot alter default value of a column in an Indexed Organized table." } ,
        { "dbexcpCantAlterThisDataLength", "Cannot alter data length of column {2} of table {0}.{1}. Data type must be one of the following: VARCHAR CLOB BLOB." } ,
        { "dbexcpCantAlterToNull", "Cannot alter column {2} of table {0}.{1} to NULL. This column is part of a Primary Key." } ,
        { "dbexcpIncompatibleTypesInCase", "The potential result expressions in a case expression have incompatible types."} ,
        { "dbexcpRenameColumnNameExists", "Rename Column specified a column name that already exists: {0}." } ,
        { "dbexcpDependentConstraintsExist2", "Dependent constraints exist: {0}." } ,
        { "dbexcpDependentTriggersExist2", "Dependent triggers exist: {0}." } ,
        { "dbexcpTruncateTableCheckFailed", "Truncate table is not allowed on this table - {0}." },
        { "dbexcpNoPlanDueToHalloweenProb", "A plan using the primary access path could not be generated because some of the columns in the primary index are being updated. Please add an index that does not include the primary key columns." } ,
        { "dbexcpNoPlanDueToForcedJoinOrder", "No plan generated due to conflicting join order directives." } ,
        { "dbexcpNoPlanGenerated", "Optimizer Internal Error: No plan generated." } ,
        { "dbexcpOptimizerInternalError", "Optimizer Internal Error: {0}." } ,
        { "dbexcpNotToolsBackup", "The class given to BACKUP {0} did not implement the interface com.taldevex.tools.toolsBackup." } ,
        { "dbexcpInvalidBackupClass", "The class given to BACKUP {0} is invalid. {1}." } ,
        { "dbexcpBackupSecurityViolation", "Backup/Restore operation can not be taken by current user or role." } ,
        { "dbexcpBackupError", "Error Occurred during Backup/Restore operation. {0}" } ,
        { "dbexcpInternalError", jdbcConstants.DATABASE_PRODUCT_NAME + " Internal Error: {0}." } ,
        { "dbexcpTempTableInUse", "Temp Table  \"{0}.{1}\"  is in use." } ,
        { "dbexcpBackupCancelled", "Backup/Restore is canceled." } ,
        { "dbexcpBackupInProgress", "Backup is in progress." } ,
        { "dbexcpSpSecurity", "Cannot create Store Procedure {0}. {1}." } ,
        { "dbexcpQueryTimeout", "Query timeout." } ,
        { "dbexcpQueryCancelled", "Query is canceled." } ,
        { "dbexcpInvalidReadOnlyDb1", "Invalid read only database. This user does not have write permission to the main database (.dbn) file but does have write permission to the log (.wal) files. All files must be secured read only." } ,
        { "dbexcpInvalidReadOnlyDb2", "Invalid read only database. This user does not have write permission to the log (.wal) files but does have write permission to the main database (.dbn) file. All files must be secured read only." } ,
        { "dbexcpCursorOperationFailed", "{0} row failed with error {1}." } ,
        { "dbexcpCursorUpdateFailed", "Update/Delete not performed because row has been modified since being read into ResultSet." } ,
        { "dbexcpNotOnValidRow", "Cursor is not on a valid row." } ,
        { "dbexcpDEInvalidBlobDataLength", "Data exception -- blob data length is at least {0} bytes which is greater than the length of {1} bytes specified in create table." } ,
        { "dbexcpDEBinaryData", "Data exception -- Binary Data --Input Data length {0} is {1} than the length specified {2}." } ,
          { "dbexcpDECharacterData", "Data exception -- Character Data --  Input Data length {0} is {1} than the length specified {2}." } ,
        { "dbexcpDEInvalidClobDataLength", "Data exception -- clob data length is at least {0} chars which is greater than the length of {1} chars specified in create table." } ,
        { "dbexcpIndexOrgLargeLobsNotSupported", "Lob size exceeds the page size for index organized table {0}.{1}. Index organized tables do not support lobs larger than the page size."},
        { "dbexcpTriggerExceedMaxRecursionLevel", "Trigger recursion exceeds maximun recursion level of {0}." } ,
        { "dbexcpIndexFieldNotMatch", "1 - {1} 2 - {2}." },
        { "dbexcpLogFileEOFException", "Log File EOF Exception. {0}." },
        { "dbexcpInconsistentLog", "Log is not consistent skip the log." } ,
        { "dbexcpUnisyncCmdInternalError", "UNISYNC command internal error {0}."} ,
        { "dbexcpUnisyncNoPrimaryKeys", "UNISYNC command processing error; Primary key not defined for table {0}."},
        { "dbexcpUnisyncOutOfMemScopeDelRowList", "UNISYNC command processing has out of memory error for scope delete row list."},
        { "dbexcpUnisyncKeyColEntryNotFound", "UNISYNC command processing error; Primary key column entry not found for table {0}."},
        { "dbexcpLicenseFileIOError", "License file {0} could not be located. Please check the path specified in " + jdbcConstants.DATABASE_PRODUCT_NAME.toLowerCase() + ".ini file." } ,
        { "dbexcpInvalidLicenseFile", "Invalid License file. The license file is corrupted. Contact " + jdbcConstants.DATABASE_PRODUCT_NAME + " for a new license file." } ,
        { "dbexcpCryptoError", "Crypto error. {0}" },
        { "dbexcpInvalidDbVer", "Invalid database version \"{0}\" in page zero."} ,
        { "dbexcpInvalidScalarFuncArgDataType", "Invalid datatype for the {0} argument of this scalar function."},
        { "dbexcpInvalidScalarFuncArgValue", "Invalid value for the {0} argument of this scalar function."},
        { "dbexcpRangeCompNotAllowedForBlobs","A blob expression cannot be the operand of a range predicate."},
        { "dbexcpLockDeadlock", "Deadlock detected." },
        { "dbexcpLockUnavailable", "The lock could not be acquired without waiting; try later." },
        { "dbexcpResultSetNotAllowed","Statements that return a result set are not allowed in executeUpdate or executeBatch."},
        { "dbexcpResultSetRequired","Only Statements that return a result set are allowed in executeQuery."},
        { "dbexcpJDBCNamedSavepoint", "This is a Named Savepoint. No ID genereated." },
        { "dbexcpJDBCUnnamedSavepoint", "This is a un-named Savepoint." },
        { "dbexcpJDBCInvalidObject","This object is no longer valid or is not created by this transaction." },
        { "dbexcpParamDoesNotExist","Parameter [{0}] does not exist in the prepared statement." },
        { "dbexcpServerShutDown", "shutdown called on the server." },
        { "dbexcpServerShutDownForce", "shutdown force called on the server." },
        { "dbexcpCanNotShutDownDB", "Can not shutdown the database. {0} connections currently opened. Use shutdown force to shutdown database." }   ,
        { "dbexcpServerShutdown", "Database Server is shutdown"  }  ,
        { "dbexcpInvalidDatabaseName", "Invalid Database name. Database Name {0} can not start with character {1}. Other special characters are {2}."  }   ,
        { "dbexcpPreviousDBCreateFailed", "Database {0} exists but was never completely created. Please recreate the database." },
        { "dbexcpInvalidDatabaseName2", "The database name \"{0}\" is invalid as it contains file separator characters. A database name must be the name of a file only; it cannot contain any directories." } ,
        { "dbexcpCanNotShutDownServerXa", "Can not shutdown the server due to open XA transactions. Use shutdown force to shutdown the server." }  ,
        { "dbexcpCanNotShutDownDbXa", "Can not shutdown the database due to open XA transactions. Use shutdown force to shutdown the database." }

  /* End of messages */
  };

  /**
  * Override of getContents
  * @return    list of contents
  */
  public Object[][] getContents() {
    // Hands back the static table itself, the same array reference on every call.
    // ListResourceBundle reads it once per bundle instance to build its lookup, so a key's message
    // is whatever the last row with that key holds at load time. Any placeholder values are left
    // for the caller to fill in.
    return contents;
  }

}
