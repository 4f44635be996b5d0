/*
 * Holds the shared constants of a system catalog: numeric codes, built-in user, group and
 * privilege names with their ids, the names of the catalog tables, and the SQL text that creates,
 * drops, fills or rebuilds those tables. It has no methods and no state; an implementing class or
 * a static import gets every value unqualified. The SQL strings embed the table-name constants, so
 * renaming a table name changes its CREATE, DROP and copy text with it. The index-keys statements
 * only work in one order: create the temp table, copy into it, restore from it, then drop it,
 * since each later step reads the table the earlier one made.
 */
package com.taldevex.syscat;

public interface SysCatalogConstants
{
  /**
   * Thirty-four consecutive codes from 1 to 34, then a gap to 1000. CatalogEntry.recordType passes
   * the literal 27 to RecordTypeMap.getRecordType instead of CATALOG_CODE_27, so renumbering here
   * does not reach that call.
   */
  public final static int CATALOG_CODE_01 = 1;
  public final static int CATALOG_CODE_02 = 2;
  public final static int CATALOG_CODE_03 = 3;
  public final static int CATALOG_CODE_04 = 4;
  public final static int CATALOG_CODE_05 = 5;
  public final static int CATALOG_CODE_06 = 6;
  public final static int CATALOG_CODE_07 = 7;
  public final static int CATALOG_CODE_08 = 8;
  public final static int CATALOG_CODE_09 = 9;
  public final static int CATALOG_CODE_10 = 10;
  public final static int CATALOG_CODE_11 = 11;
  public final static int CATALOG_CODE_12 = 12;
  public final static int CATALOG_CODE_13 = 13;
  public final static int CATALOG_CODE_14 = 14;
  public final static int CATALOG_CODE_15 = 15;
  public final static int CATALOG_CODE_16 = 16;
  public final static int CATALOG_CODE_17 = 17;
  public final static int CATALOG_CODE_18 = 18;
  public final static int CATALOG_CODE_19 = 19;
  public final static int CATALOG_CODE_20 = 20;
  public final static int CATALOG_CODE_21 = 21;
  public final static int CATALOG_CODE_22 = 22;
  public final static int CATALOG_CODE_23 = 23;
  public final static int CATALOG_CODE_24 = 24;
  public final static int CATALOG_CODE_25 = 25;
  public final static int CATALOG_CODE_26 = 26;
  public final static int CATALOG_CODE_27 = 27;
  public final static int CATALOG_CODE_28 = 28;
  public final static int CATALOG_CODE_29 = 29;
  public final static int CATALOG_CODE_30 = 30;
  public final static int CATALOG_CODE_31 = 31;
  public final static int CATALOG_CODE_32 = 32;
  public final static int CATALOG_CODE_33 = 33;
  public final static int CATALOG_CODE_34 = 34;
  public final static int CATALOG_CODE_1000 = 1000;

  /**
   *  General constants
   */
  public final static String LIST_SEPARATOR = ", ";
  public final static String EMPTY_LIST_TEXT = "";
  /**
   * Among the named ids, FIRST_ID takes 1 and INTERNAL_ADMIN_ID, PUBLIC_USER_ID, SYSADMIN_ID,
   * DBA_ID, READ_ALL_ID and PUBLIC_KEYWORD_ID take 2 through 7, once each; PRODUCT_NAME_ID and
   * PUBLIC_GROUP_ID repeat 4 and 5.
   */
  public final static int FIRST_ID = 1;

  public final static String PRODUCT_NAME = "POINTBASE";
  /**
   * Has the value 4, the same as SYSADMIN_ID and PRODUCT_ID_0004, so a lookup by id alone returns
   * the same number for all three.
   */
  public final static int PRODUCT_NAME_ID = 4;
  public final static String PUBLIC_GROUP_NAME = "PBPUBLIC";
  /**
   * Has the value 5, the same as DBA_ID; the name PBPUBLIC is also the text of PUBLIC_USER_NAME
   * and PUBLIC_SCHEMA_NAME, which carry different ids or none.
   */
  public final static int PUBLIC_GROUP_ID = 5;
  /**
   * Built at compile time from two names and LIST_SEPARATOR, so it reads as the public group name,
   * a comma and a space, then PRODUCT_NAME's text; changing LIST_SEPARATOR changes this list and
   * DEFAULT_PRIVILEGE_LIST together.
   */
  public final static String PUBLIC_GROUP_LIST = "PBPUBLIC" + LIST_SEPARATOR + "POINTBASE";

  public final static String INTERNAL_ADMIN_NAME = "INTERNAL_SYSTEM_ADMINISTRATOR";
  public final static int INTERNAL_ADMIN_ID = 2;

  public final static String VERSION_STAMP = "POINTBASE_06012001";
  /**
   * SYSADMIN_NAME and SYSADMIN_GROUP_NAME hold the same text, so a user and a group with that name
   * compare equal as strings.
   */
  public final static String SYSADMIN_NAME = "PBSYSADMIN";
  public final static int SYSADMIN_ID = 4;
  public final static String SYSADMIN_GROUP_NAME = "PBSYSADMIN";
  public final static String PUBLIC_USER_NAME = "PBPUBLIC";
  public final static int PUBLIC_USER_ID = 3;
  public final static String PUBLIC_SCHEMA_NAME = "PBPUBLIC";
  /**
   * Holds the same text as PUBLIC_GROUP_LIST but is a separate constant, so the two can be changed
   * apart.
   */
  public final static String DEFAULT_PRIVILEGE_LIST = "PBPUBLIC" + LIST_SEPARATOR + "POINTBASE";
  public final static String EMPTY_TEXT = "";
  public final static String DBA_NAME = "PBDBA";
  public final static int DBA_ID = 5;
  public final static String READ_ALL_PRIVILEGE = "READALL";
  public final static int READ_ALL_ID = 6;
  public final static String PUBLIC_KEYWORD = "PUBLIC";
  public final static int PUBLIC_KEYWORD_ID = 7;
  /**
   * The three literals are folded into one compile-time constant with a colon between the scheme
   * and the product part and no separator after it.
   */
  public final static String JDBC_URL_PREFIX = "jdbc" + ":" + "PointBase";

  public final static String EMPTY_STRING_A = "";
  public final static String EMPTY_STRING_B = "";

  /**
   *  Table names
   */
  public final static String SCHEMATA_TABLE_NAME = "SYS" + "SCHEMATA";
  /**
   * Every catalog table name is "SYS" joined to a suffix, so each one starts with SYS; the LIKE
   * 'SYS%' filter in the temp index-keys copy relies on that to leave out the keys of every
   * catalog table.
   */
  public final static String TABLES_TABLE_NAME = "SYS" + "TABLES";
  public final static String COLUMNS_TABLE_NAME = "SYS" + "COLUMNS";
  public final static String INDEXES_TABLE_NAME = "SYS" + "INDEXES";
  public final static String INDEX_STATISTICS_TABLE_NAME = "SYS" + "INDEXSTATISTICS";
  public final static String INDEX_KEYS_TABLE_NAME = "SYS" + "INDEXKEYS";
  public final static String USERS_TABLE_NAME = "SYS" + "USERS";
  public final static String TABLE_PRIVILEGES_TABLE_NAME = "SYS" + "TABLEPRIVILEGES";
  public final static String TABLE_CONSTRAINTS_TABLE_NAME = "SYS" + "TABLECONSTRAINTS";
  public final static String KEY_CONSTRAINT_COLUMNS_TABLE_NAME = "SYS" + "KEYCONSTRAINTCOLUMNS";
  public final static String REFERENTIAL_CONSTRAINTS_TABLE_NAME = "SYS" + "REFERENTIALCONSTRAINTS";
  public final static String CHECK_CONSTRAINTS_TABLE_NAME = "SYS" + "CHECKCONSTRAINTS";
  public final static String COLUMN_PRIVILEGES_TABLE_NAME = "SYS" + "COLUMNPRIVILEGES";
  public final static String ROUTINES_TABLE_NAME = "SYS" + "ROUTINES";
  public final static String ROUTINE_PRIVILEGES_TABLE_NAME = "SYS" + "ROUTINEPRIVILEGES";
  public final static String PARAMETERS_TABLE_NAME = "SYS" + "PARAMETERS";
  public final static String TRIGGERS_TABLE_NAME = "SYS" + "TRIGGERS";
  public final static String TRIGGER_COLUMNS_TABLE_NAME = "SYS" + "TRIGGERCOLUMNS";
  public final static String SQL_DATA_TYPES_TABLE_NAME = "SYS" + "SQLDATATYPES";
  public final static String TRIGGER_COLUMN_DEPEND_TABLE_NAME = "SYS" + "TRIGGERCOLUMNDEPEND";
  public final static String TRIGGER_ROUTINE_DEPEND_TABLE_NAME = "SYS" + "TRIGGERROUTINEDEPEND";
  public final static String CONSTRAINT_ROUTINE_DEPEND_TABLE_NAME = "SYS" + "CONSTRAINTROUTINEDEPEND";
  public final static String TABLE_STATISTICS_TABLE_NAME = "SYS" + "TABLESTATISTICS";
  public final static String DATABASES_TABLE_NAME = "SYS" + "DATABASES";
  public final static String SQL_STATEMENTS_TABLE_NAME = "SYS" + "SQLSTATEMENTS";
  public final static String PAGE_SIZE_MAP_TABLE_NAME = "SYS" + "PAGESIZEMAP";
  public final static String VIEWS_TABLE_NAME = "SYS" + "VIEWS";
  public final static String VIEW_TABLES_TABLE_NAME = "SYS" + "VIEWTABLES";
  public final static String INTSPACE_REL_TABLE_NAME = "SYS" + "INTSPACEREL";
  public final static String ROLES_TABLE_NAME = "SYS" + "ROLES";
  public final static String ROLE_PRIVILEGES_TABLE_NAME = "SYS" + "ROLEPRIVILEGES";
  public final static String TEMP_TABLES_TABLE_NAME = "SYS" + "TEMPTABLES";
  public final static String BACKUP_TABLE_NAME = "SYS" + "BACKUP";

  /**
   * PRODUCT_ID_0001, PRODUCT_ID_0002 and PRODUCT_ID_0004 feed the sums in several PRODUCT_CODE
   * chars below, so changing any of them also shifts those characters.
   */
  public final static int PRODUCT_ID_0001 = 1;
  public final static int PRODUCT_ID_0002 = 2;
  public final static int PRODUCT_ID_0004 = 4;
  public final static int PRODUCT_ID_0011 = 11;
  public final static int PRODUCT_ID_0012 = 12;
  /**
   * CatalogEntry.toStringList prints a flag of 0 as FALSE and any other value as TRUE, so a flag
   * set to BYTE_CODE_0001 prints TRUE and one set to BYTE_CODE_0000 prints FALSE.
   */
  public final static byte BYTE_CODE_0001 = (byte) 1;
  public final static byte BYTE_CODE_0000 = (byte) 0;
  public final static int MIN_DB_WIDTH = 45;
  
  /**
   *  Product Ids and build numbers
   */
  public final static int PRODUCT_BUILD_VERSION = 1;

  public final static int PRODUCT_VERSION = 2;
  
  public final static int PRODUCT_MAJOR_VERSION = 3;

  public final static int PRODUCT_MINOR_VERSION = 5;

  public final static short PRODUCT_FEATURE = (short) 1;

  public final static short BUILD_BASED_FEATURE = (short) 2;
  
  public final static short FEATURE_VALUE = (short) 1;

  public final static short SCH_PRODUCT_ID = (short) 2;

  public final static int PRODUCT_ID = 150;

  /**
   * Fourteen ints with distinct values, none equal to PRODUCT_ID; they are listed in no numeric
   * order.
   */
  public final static int OTHER_PRODUCT_ID_0086 = 86;
  public final static int OTHER_PRODUCT_ID_0237 = 237;
  public final static int OTHER_PRODUCT_ID_0069 = 69;
  public final static int OTHER_PRODUCT_ID_0246 = 246;
  public final static int OTHER_PRODUCT_ID_0232 = 232;
  public final static int OTHER_PRODUCT_ID_0125 = 125;
  public final static int OTHER_PRODUCT_ID_0239 = 239;
  public final static int OTHER_PRODUCT_ID_0240 = 240;
  public final static int OTHER_PRODUCT_ID_0238 = 238;
  public final static int OTHER_PRODUCT_ID_0096 = 96;
  public final static int OTHER_PRODUCT_ID_0236 = 236;
  public final static int OTHER_PRODUCT_ID_0235 = 235;
  public final static int OTHER_PRODUCT_ID_0187 = 187;
  public final static int OTHER_PRODUCT_ID_0248 = 248;
  
  /**
   * The int sum is computed at compile time and the cast keeps its low 16 bits as one UTF-16 char;
   * the same holds for every PRODUCT_CODE built by arithmetic.
   */
  public final static char PRODUCT_CODE_01 = (char) (PRODUCT_ID_0001 + 72);

  public final static char PRODUCT_CODE_02 = (char) (PRODUCT_ID_0002 + 66);
  
  public final static char PRODUCT_CODE_03 = 'U';

  public final static char PRODUCT_CODE_04 = 'R';
  
  public final static char PRODUCT_CODE_05 = 'S';

  public final static char PRODUCT_CODE_06 = (char) (PRODUCT_ID_0002 + 63);

  public final static char PRODUCT_CODE_07 = 'B';

  public final static char PRODUCT_CODE_08 = (char) (PRODUCT_ID_0001 + 84);

  public final static char PRODUCT_CODE_09 = 'P';

  public final static char PRODUCT_CODE_10 = 'F';

  public final static char PRODUCT_CODE_11 = 'C';

  public final static char PRODUCT_CODE_12 = 'C';
  
  public final static char PRODUCT_CODE_13 = 'N';
  
  /**
   * The trailing + 1 is folded into the same compile-time sum as the other two terms before the
   * cast.
   */
  public final static char PRODUCT_CODE_14_1_1 = (char) (PRODUCT_ID_0004 + 63 + 1);
  
  public final static char PRODUCT_CODE_14_2_0 = 'R';

  public final static char PRODUCT_CODE_14_3_4 = 'A';

  public final static char PRODUCT_CODE_14 = 'F';

  public final static char PRODUCT_CODE_15 = 'P';

  public final static char PRODUCT_CODE_16 = 'D';

  public final static char PRODUCT_CODE_17 = 'E';

  public final static char PRODUCT_CODE_18 = 'I';

  public final static char PRODUCT_CODE_19 = 'R';

  public final static char PRODUCT_CODE_20 = 'S';

  public final static char PRODUCT_CODE_21 = 'T';

  public final static char PRODUCT_CODE_22 = 'U';

  public final static char PRODUCT_CODE_23 = 'P';

  public final static char PRODUCT_CODE_24 = 'B';

  public final static char PRODUCT_CODE_25 = 'A';
  
  /**
   * Each column fragment ends in a comma and a space so the concatenation yields a valid column
   * list; dropping one merges two definitions. The key is (SchemaName, SchemaOwnerId), so SchemaId
   * is not unique by the key alone.
   */
  public final static String SCHEMATA_TABLE_DDL = "CREATE TABLE " + SCHEMATA_TABLE_NAME + "(" + "SchemaName varchar(128) not null, " + "SchemaOwnerId integer not null, " + "SchemaId integer not null, " + "SchemaCreation timestamp not null, " + "SQLPath varchar(900) not null, " + "Country char(2) not null, " + "Language char(2) not null, " + "CONSTRAINT Schemata_PK primary key(SchemaName, SchemaOwnerId))";

  /**
   * Keyed on (SchemaId, TableName), so one name can recur across schemas; TableOrgType defaults to
   * 1 and CommitBehavior to 0 when an insert leaves them out.
   */
  public final static String TABLES_TABLE_DDL = "CREATE TABLE " + TABLES_TABLE_NAME + "(" + "SchemaId integer not null, " + "TableName varchar(128) not null, " + "TableId integer not null, " + "TableType integer not null, " + "TableCreation timestamp not null, " + "TableLastModifed timestamp not null, " + "TableFirstPage integer not null, " + "PageSize integer not null, " + "LobPageSize integer not null, " + "ReplicationStatus boolean not null, " + "Country char(2) not null, " + "Language char(2) not null, " + "TableOrgType smallint default 1 " + " not null, " + "CommitBehavior smallint default 0 " + "not null, " + "CONSTRAINT Table_PK primary key(SchemaId, TableName))";

  /**
   * Keyed on (TableId, ColumnName); every column is not null, including ColumnDefault, so a column
   * with no default still needs a stored string.
   */
  public final static String COLUMNS_TABLE_DDL = "CREATE TABLE " + COLUMNS_TABLE_NAME + "(" + "TableId integer not null, " + "ColumnName varchar(128) not null, " + "ColumnId integer not null, " + "OrdinalPosition integer not null, " + "ColumnType integer not null, " + "ColumnLength integer not null, " + "ColumnScale integer not null, " + "IsNullable boolean not null, " + "ColumnDefault varchar(255) not null, " + "CONSTRAINT Columns_PK primary key(TableId, ColumnName))";

  /**
   * Keyed on (TableId, IndexName); the temp index-keys copy joins this table to SYSTABLES on
   * TableId and to SYSINDEXKEYS on both TableId and IndexId.
   */
  public final static String INDEXES_TABLE_DDL = "CREATE TABLE " + INDEXES_TABLE_NAME + "(" + "TableId integer not null, " + "IndexName varchar(128) not null, " + "IndexId integer not null, " + "IndexSchemaId integer not null, " + "IndexFirstPage integer not null, " + "IndexType integer not null, " + "IndexOrgType integer not null, " + "IndexPageSize integer not null, " + "IndexColList varchar(10) not null, " + "IndexCreation timestamp not null, " + "CONSTRAINT Indexes_PK primary key(TableId, IndexName))";

  /**
   * The temp table declares these five columns in the same order, and both the copy into it and
   * the restore from it use star selects, so reordering or adding a column here needs the same
   * change in TEMP_INDEX_KEYS_CREATE_SQL.
   */
  public final static String INDEX_KEYS_TABLE_DDL = "CREATE TABLE " + INDEX_KEYS_TABLE_NAME + "(" + "TableId integer not null, " + "IndexId integer not null, " + "ColumnId integer not null, " + "SortDirection boolean not null, " + "OrdinalPosition integer not null, " + "CONSTRAINT IndexKeys_PK primary key(TableId, IndexId, ColumnId))";

  /**
   * Keyed on UserName alone, so each user name can appear once; the DatabaseId layout in
   * USERS_TABLE_DDL_V2 widens that key.
   */
  public final static String USERS_TABLE_DDL = "CREATE TABLE " + USERS_TABLE_NAME + "(" + "UserName varchar(128) not null, " + "UserId integer not null, " + "Password varchar(128) not null, " + "Creation timestamp not null, " + "DefaultPath varchar(900) not null, " + "DefaultRoleName varchar(128) not null, " + "CONSTRAINT Users_PK primary key(UserName))";

  /**
   * The five-column key lets the same grantee hold one privilege type on a table from several
   * grantors; IsGrantable is not part of the key, so it cannot vary between two such rows.
   */
  public final static String TABLE_PRIVILEGES_TABLE_DDL = "CREATE TABLE " + TABLE_PRIVILEGES_TABLE_NAME + "(" + "SchemaId integer not null, " + "TableId integer not null, " + "PrivilegeType char(1) not null, " + "GranteeId integer not null, " + "GrantorId integer not null, " + "IsGrantable boolean not null, " + "CONSTRAINT TablePrivileges_PK primary key(SchemaId, TableId, PrivilegeType, GranteeId, GrantorId))";

  /**
   * Keyed on five columns including ConstraintId and Type, so a name alone does not identify a
   * constraint row.
   */
  public final static String TABLE_CONSTRAINTS_TABLE_DDL = "CREATE TABLE " + TABLE_CONSTRAINTS_TABLE_NAME + "(" + "SchemaId integer not null, " + "TableId integer not null, " + "ConstraintName varchar(128) not null, " + "ConstraintId integer not null, " + "Type char(1) not null, " + "IsDeferrable boolean not null, " + "IsInitiallyDeferred boolean not null, " + "ColumnCount smallint not null, " + "Creation timestamp not null, " + "CONSTRAINT TableConstraints_PK primary key(SchemaId, TableId, ConstraintName, ConstraintId, Type))";

  /**
   * The key spells ConstraintSchemaid with a lower-case d; unquoted SQL identifiers are compared
   * without regard to case, so it still names the ConstraintSchemaId column.
   */
  public final static String KEY_CONSTRAINT_COLUMNS_TABLE_DDL = "CREATE TABLE " + KEY_CONSTRAINT_COLUMNS_TABLE_NAME + "(" + "ConstraintSchemaId integer not null, " + "ConstraintTableId integer not null, " + "ConstraintId integer not null, " + "ColumnId integer not null, " + "OrdinalPosition smallint not null, " + "CONSTRAINT KeyConstraintColumns_PK primary key(ConstraintSchemaid, ConstraintTableId, ConstraintId, ColumnId))";

  /**
   * Mixes int and integer, which SQL treats as the same type; the three-column key allows one
   * referential row per constraint.
   */
  public final static String REFERENTIAL_CONSTRAINTS_TABLE_DDL = "CREATE TABLE " + REFERENTIAL_CONSTRAINTS_TABLE_NAME + "(" + "ConstraintSchemaId integer not null, " + "ConstraintTableId integer not null, " + "ConstraintId integer not null, " + "ConstraintIndexId int not null, " + "ReferenceSchemaId integer not null, " + "ReferenceTableId integer not null, " + "ReferenceIndexId int not null, " + "referenceColumnCount smallint not null, " + "MatchOption boolean not null, " + "UpdateRule smallint not null, " + "DeleteRule smallint not null, " + "CONSTRAINT ReferentialConstraints_PK primary key(ConstraintSchemaId, ConstraintTableId, ConstraintId))";

  public final static String CHECK_CONSTRAINTS_TABLE_DDL = "CREATE TABLE " + CHECK_CONSTRAINTS_TABLE_NAME + "(" + "SchemaId integer not null, " + "TableId integer not null, " + "ConstraintId integer not null, " + "CheckClause varchar(900) not null, " + "CONSTRAINT CheckConstraints_PK primary key(SchemaId, TableId, ConstraintId))";

  /**
   * Same shape as the table privilege layout with ColumnId added to both the columns and the key,
   * so privileges are tracked per column.
   */
  public final static String COLUMN_PRIVILEGES_TABLE_DDL = "CREATE TABLE " + COLUMN_PRIVILEGES_TABLE_NAME + "(" + "SchemaId integer not null, " + "TableId integer not null, " + "ColumnId integer not null, " + "PrivilegeType char(1) not null, " + "GranteeId integer not null, " + "GrantorId integer not null, " + "IsGrantable boolean not null, " + "CONSTRAINT ColumnPrivileges_PK primary key(SchemaId, TableId, ColumnId, PrivilegeType, " + "GranteeId, GrantorId))";

  /**
   * Fifteen columns, keyed on (SchemaId, RoutineName, RoutineId), so two routines may share a name
   * in a schema when their ids differ.
   */
  public final static String ROUTINES_TABLE_DDL = "CREATE TABLE " + ROUTINES_TABLE_NAME + " (" + "SchemaId integer not null, " + "RoutineName varchar(128) not null, " + "RoutineId integer not null, " + "RoutineType integer not null, " + "Language integer not null, " + "SpecificSchemaId integer not null, " + "SpecificName varchar(128) not null, " + "IsDeterministic boolean not null, " + "DataAccess integer not null, " + "ExternalSchemaId integer not null, " + "ExternalName varchar(128) not null, " + "ParameterStyle integer not null, " + "ReturnType integer not null, " + "Creation timestamp not null, " + "Reentrant boolean not null, " + "CONSTRAINT Routines_PK primary key(SchemaId, RoutineName, RoutineId))";

  public final static String ROUTINE_PRIVILEGES_TABLE_DDL = "CREATE TABLE " + ROUTINE_PRIVILEGES_TABLE_NAME + "(" + "SchemaId integer not null, " + "RoutineId integer not null, " + "PrivilegeType char(1) not null, " + "GranteeId integer not null, " + "GrantorId integer not null, " + "IsGrantable boolean not null, " + "CONSTRAINT RoutinePrivileges_PK primary key(SchemaId, RoutineId, PrivilegeType, GranteeId, " + "GrantorId))";

  /**
   * The key includes ParameterName and ParameterType besides the ordinal, and the closing fragment
   * supplies both parentheses for the key list and the column list.
   */
  public final static String PARAMETERS_TABLE_DDL = "CREATE TABLE " + PARAMETERS_TABLE_NAME + " (" + "SchemaId integer not null, " + "RoutineId integer not null, " + "OrdinalPosition integer not null, " + "ParameterName varchar(128) not null, " + "ParameterType integer not null, " + "ParameterMode integer not null, " + "ParameterCode integer not null, " + "ParameterLength integer not null, " + "ParameterScale integer not null, " + "CONSTRAINT Parameters_PK primary key(SchemaId, RoutineId, OrdinalPosition, " + "ParameterName, ParameterType " + "))";

  /**
   * TableSchemaId and TriggerSchemaId are each assembled from two fragments; the leading space and
   * trailing comma keep their tokens apart from the neighbouring columns.
   */
  public final static String TRIGGERS_TABLE_DDL = "CREATE TABLE " + TRIGGERS_TABLE_NAME + " (" + "TableId integer not null, " + "Seqno integer not null, " + "TriggerId integer not null, " + " TableSchemaId" + " int not null, " + "TriggerSchemaId" + " int not null, " + "TriggerName varchar(128) not null, " + "Event char(1) not null, " + "Time char(1) not null, " + "Granularity char(1) not null, " + "IsColumnListImplicit boolean not null, " + "IsAtomic boolean not null, " + "OldRowValue varchar(128) not null, " + "NewRowValue varchar(128) not null, " + "OldTableValue varchar(128) not null, " + "NewTableValue varchar(128) not null, " + "Creation timestamp not null, " + "SearchCondition varchar(900) not null, " + "CONSTRAINT Triggers_PK primary key(TableId, Seqno, TriggerId))";

  public final static String TRIGGER_COLUMNS_TABLE_DDL = "CREATE TABLE " + TRIGGER_COLUMNS_TABLE_NAME + "(" + "TableId integer not null, " + "TriggerId integer not null, " + "ColumnId integer not null, " + "CONSTRAINT TriggerColumns_PK primary key(TableId, TriggerId, ColumnId))";

  /**
   * SQL_DATA_TYPES_INSERT_SQL names these six columns in this order and binds them to six
   * positional markers, so a value set at marker 3 goes to Name and marker 6 to Creation.
   */
  public final static String SQL_DATA_TYPES_TABLE_DDL = "CREATE TABLE " + SQL_DATA_TYPES_TABLE_NAME + "(" + "SchemaId integer not null, " + "SQLType integer not null, " + "Name varchar(30) not null, " + "Length integer not null, " + "Scale smallint not null, " + "Creation timestamp not null, " + "CONSTRAINT SQLDataTypes_PK primary key(SchemaId, SQLType))";

  public final static String TRIGGER_ROUTINE_DEPEND_TABLE_DDL = "CREATE TABLE " + TRIGGER_ROUTINE_DEPEND_TABLE_NAME + " (" + "RoutineId integer not null, " + "TriggerId integer not null, " + "CONSTRAINT TriggerRoutineDepend_PK primary key(RoutineId, TriggerId))";

  public final static String CONSTRAINT_ROUTINE_DEPEND_TABLE_DDL = "CREATE TABLE " + CONSTRAINT_ROUTINE_DEPEND_TABLE_NAME + " (" + "ConstraintSchemaId integer not null, " + "ConstraintId integer not null, " + "RoutineSchemaId integer not null, " + "RoutineId integer not null, " + "CONSTRAINT ConstraintRoutineDepend_PK primary key(ConstraintSchemaId, ConstraintId, RoutineSchemaId, " + "RoutineId))";

  /**
   * Keyed on DatabaseName only; the four version columns record the creating and current major and
   * minor numbers as plain ints.
   */
  public final static String DATABASES_TABLE_DDL = "CREATE TABLE " + DATABASES_TABLE_NAME + "(" + "DatabaseName varchar(128) not null, " + "DatabaseId integer not null, " + "OwnerName varchar(128) not null, " + "Creation timestamp not null, " + "Location varchar(900) not null, " + "CreationMajorVersion int not null, " + "CreationMinorVersion int not null, " + "MajorVersion int not null, " + "MinorVersion int not null, " + "CONSTRAINT Databases_PK primary key(DatabaseName))";

  /**
   * Keyed on (TRID, Seqno), so one TRID can own many statements ordered by Seqno; each SQLText
   * holds at most 900 characters.
   */
  public final static String SQL_STATEMENTS_TABLE_DDL = "CREATE TABLE " + SQL_STATEMENTS_TABLE_NAME + "( " + "TRID integer not null, " + "Seqno integer not null, " + "StatementType integer not null, " + "Type character(1) not null, " + "SQLText varchar(900) not null, " + "CONSTRAINT SQLStatement_PK primary key(TRID, Seqno))";

  /**
   * Only PAGESIZEID is declared not null; PAGESIZE may be null and MAXFILEID is 0 when an insert
   * omits it.
   */
  public static final String PAGE_SIZE_MAP_TABLE_DDL = "CREATE TABLE " + PAGE_SIZE_MAP_TABLE_NAME + " ( " + "PAGESIZEID integer not null, " + "PAGESIZE integer, " + "MAXFILEID integer" + " default 0 " + " CONSTRAINT PAGESIZEMAP_PK primary key(PAGESIZEID))";

   /**
    * Keyed on (SchemaId, ViewName), so ViewId does not identify a row by the key alone;
    * CheckOption takes 'N' when an insert omits it.
    */
   public final static String VIEWS_TABLE_DDL = 
   "CREATE TABLE " +
   VIEWS_TABLE_NAME + "(" +
   "SchemaId integer not null, "+
   "ViewName varchar(128) not null, "+
   "ViewId integer not null, "+
   "IsUpdatable boolean not null, "+
   "CheckOption char(1) default 'N' not null, "+
   "ViewDefinition varchar(874) not null, "+
   "CONSTRAINT Views_PK "+
   "PRIMARY KEY(SchemaId, ViewName))";

   /**
    * The five-column key gives one row per view, base table and column that the view reads, so a
    * view over three columns of one table needs three rows.
    */
   public final static String VIEW_TABLES_TABLE_DDL = 
   "CREATE TABLE " +
   VIEW_TABLES_TABLE_NAME + "(" +
   "ViewSchemaId integer not null, "+
   "ViewId integer not null, "+
   "TableSchemaId integer not null, "+
   "TableId integer not null, "+
   "TableColumnId integer not null, "+
   "CONSTRAINT ViewTables_PK "+
   "PRIMARY KEY(ViewSchemaId, ViewId, TableSchemaId, TableId, TableColumnId))";

  /**
  Roles table ddl
  */
  public final static String ROLES_TABLE_DDL = 
  "CREATE TABLE " +
  ROLES_TABLE_NAME + "(" + 
  "RoleName varchar(128) not null, "+
  "RoleId integer not null, "+
  "CONSTRAINT Roles_PK primary key(RoleName))";

  /**
  Role privileges table ddl
  */
  public final static String ROLE_PRIVILEGES_TABLE_DDL = 
  "CREATE TABLE " +
  ROLE_PRIVILEGES_TABLE_NAME + "(" + 
  "GranteeId integer not null, "+
  "RoleId integer not null, "+
  "GrantorId integer not null, "+
  "HasAdminOption boolean not null, "+
  "CONSTRAINT RolePrivileges_PK primary key(GranteeId, RoleId, GrantorId))";

  /**
   *  Key Codes
   */
  public final static short KEY_CODE_0001 = (short) 1;

  /**
   * Consecutive short codes 1 through 5 with no meaning stated in this interface.
   */
  public final static short KEY_CODE_0002 = (short) 2;

  public final static short KEY_CODE_0003 = (short) 3;

  public final static short KEY_CODE_0004 = (short) 4;

  public final static short KEY_CODE_0005 = (short) 5;

  /**
  Parameterized insert of one row into SYSSQLDATATYPES.
  */
  public final static String SQL_DATA_TYPES_INSERT_SQL =
  "INSERT INTO " + SQL_DATA_TYPES_TABLE_NAME +
  " (SchemaId, SQLType, Name, Length, Scale, Creation) VALUES( ?, ?, ?, ?, ?, ? )";

	/**
	Main ddl for create.
	*/
	public final static String TEMP_INDEX_KEYS_CREATE_SQL =
	"CREATE TABLE " + INDEX_KEYS_TABLE_NAME + "_ZZTEMP" + " (" +
	"TableId integer not null, " +
	"IndexId integer not null, " +
	"ColumnId integer not null, " +
	"SortDirection boolean not null, " +
	"OrdinalPosition integer not null) ";

	/**
	A statement to copy data from SYSINDEXKEYS into the temp index keys
	table, excluding the keys of tables whose names start with SYS.
	*/
	public final static String TEMP_INDEX_KEYS_COPY_SQL =
	"INSERT INTO " + INDEX_KEYS_TABLE_NAME + "_ZZTEMP" + " " +
	"SELECT T3.* FROM " +
	TABLES_TABLE_NAME + " T1," +
	INDEXES_TABLE_NAME + " T2," +
	INDEX_KEYS_TABLE_NAME + " T3 " +
	"WHERE T1.TableName NOT LIKE 'SYS%' AND T1.TableId = T2.TableId " +
	"AND T2.IndexId = T3.IndexId AND T2.TableId = T3.TableId ";

	/**
	Restores data from the temp index keys table into SYSINDEXKEYS.
	*/
	public final static String RESTORE_INDEX_KEYS_SQL =
	"INSERT INTO " + INDEX_KEYS_TABLE_NAME +
	" " +
	"SELECT * FROM " + INDEX_KEYS_TABLE_NAME + "_ZZTEMP" + " ";

	/**
	Drops the temp index keys table.
	*/
	public final static String DROP_TEMP_INDEX_KEYS_SQL =
	"DROP TABLE " + INDEX_KEYS_TABLE_NAME + "_ZZTEMP" + " ";

	/**
	SYSBACKUP table ddl.
	*/
	public final static String BACKUP_TABLE_DDL =
	"CREATE TABLE " + BACKUP_TABLE_NAME + "(" +
	"Id integer not null, " +
	"Info integer not null, " +
	"CONSTRAINT Backup_PK primary key(Id))";

	/**
	A statement to drop SYSSCHEMATA.
	*/
	public final static String DROP_SCHEMATA_SQL =
	"DROP TABLE " + SCHEMATA_TABLE_NAME;

	/**
	A statement to drop SYSTABLES.
	*/
	public final static String DROP_TABLES_SQL =
	"DROP TABLE " + TABLES_TABLE_NAME;

	/**
	A statement to drop SYSCOLUMNS.
	*/
	public final static String DROP_COLUMNS_SQL =
	"DROP TABLE " + COLUMNS_TABLE_NAME;

	/**
	A statement to drop SYSINDEXES.
	*/
	public final static String DROP_INDEXES_SQL =
	"DROP TABLE " + INDEXES_TABLE_NAME;

	/**
	A statement to drop SYSINDEXKEYS.
	*/
	public final static String DROP_INDEX_KEYS_SQL =
	"DROP TABLE " + INDEX_KEYS_TABLE_NAME;

	/**
	A statement to drop SYSUSERS.
	*/
	public final static String DROP_USERS_SQL =
	"DROP TABLE " + USERS_TABLE_NAME;

	/**
	A statement to drop SYSTABLEPRIVILEGES.
	*/
	public final static String DROP_TABLE_PRIVILEGES_SQL =
	"DROP TABLE " + TABLE_PRIVILEGES_TABLE_NAME;

	/**
	A statement to drop SYSTABLECONSTRAINTS.
	*/
	public final static String DROP_TABLE_CONSTRAINTS_SQL =
	"DROP TABLE " + TABLE_CONSTRAINTS_TABLE_NAME;

	/**
	A statement to drop SYSKEYCONSTRAINTCOLUMNS.
	*/
	public final static String DROP_KEY_CONSTRAINT_COLUMNS_SQL =
	"DROP TABLE " + KEY_CONSTRAINT_COLUMNS_TABLE_NAME;

	/**
	A statement to drop SYSREFERENTIALCONSTRAINTS.
	*/
	public final static String DROP_REFERENTIAL_CONSTRAINTS_SQL =
	"DROP TABLE " + REFERENTIAL_CONSTRAINTS_TABLE_NAME;

	/**
	A statement to drop SYSCHECKCONSTRAINTS.
	*/
	public final static String DROP_CHECK_CONSTRAINTS_SQL =
	"DROP TABLE " + CHECK_CONSTRAINTS_TABLE_NAME;

	/**
	A statement to drop SYSCOLUMNPRIVILEGES.
	*/
	public final static String DROP_COLUMN_PRIVILEGES_SQL =
	"DROP TABLE " + COLUMN_PRIVILEGES_TABLE_NAME;

	/**
	A statement to drop SYSROUTINES.
	*/
	public final static String DROP_ROUTINES_SQL =
	"DROP TABLE " + ROUTINES_TABLE_NAME;

	/**
	A statement to drop SYSROUTINEPRIVILEGES.
	*/
	public final static String DROP_ROUTINE_PRIVILEGES_SQL =
	"DROP TABLE " + ROUTINE_PRIVILEGES_TABLE_NAME;

	/**
	A statement to drop SYSPARAMETERS.
	*/
	public final static String DROP_PARAMETERS_SQL =
	"DROP TABLE " + PARAMETERS_TABLE_NAME;

	/**
	A statement to drop SYSTRIGGERS.
	*/
	public final static String DROP_TRIGGERS_SQL =
	"DROP TABLE " + TRIGGERS_TABLE_NAME;

	/**
	A statement to drop SYSTRIGGERCOLUMNS.
	*/
	public final static String DROP_TRIGGER_COLUMNS_SQL =
	"DROP TABLE " + TRIGGER_COLUMNS_TABLE_NAME;

	/**
	A statement to drop SYSSQLDATATYPES.
	*/
	public final static String DROP_SQL_DATA_TYPES_SQL =
	"DROP TABLE " + SQL_DATA_TYPES_TABLE_NAME;

	/**
	A statement to drop SYSTRIGGERROUTINEDEPEND.
	*/
	public final static String DROP_TRIGGER_ROUTINE_DEPEND_SQL =
	"DROP TABLE " + TRIGGER_ROUTINE_DEPEND_TABLE_NAME;

	/**
	A statement to drop SYSCONSTRAINTROUTINEDEPEND.
	*/
	public final static String DROP_CONSTRAINT_ROUTINE_DEPEND_SQL =
	"DROP TABLE " + CONSTRAINT_ROUTINE_DEPEND_TABLE_NAME;

	/**
	A statement to drop SYSSQLSTATEMENTS.
	*/
	public final static String DROP_SQL_STATEMENTS_SQL =
	"DROP TABLE " + SQL_STATEMENTS_TABLE_NAME;

	/**
	A statement to drop SYSVIEWS.
	*/
	public final static String DROP_VIEWS_SQL =
	"DROP TABLE " + VIEWS_TABLE_NAME;

	/**
	A statement to drop SYSVIEWTABLES.
	*/
	public final static String DROP_VIEW_TABLES_SQL =
	"DROP TABLE " + VIEW_TABLES_TABLE_NAME;

	/**
	 * Puts DatabaseId first and in the key and has no DefaultRoleName, so a user name can repeat
	 * once per database id; it uses USERS_TABLE_NAME as well, so this layout and USERS_TABLE_DDL
	 * cannot both exist at once.
	 */
	public final static String USERS_TABLE_DDL_V2 = "CREATE TABLE " + USERS_TABLE_NAME + "(" + "DatabaseId integer not null, " + "UserName varchar(128) not null, " + "UserId integer not null, " + "Password varchar(128) not null, " + "Creation timestamp not null, " + "DefaultPath varchar(900) not null, " + "CONSTRAINT Users_PK primary key(DatabaseId, UserName))";

	/**
	 * Holds the same six columns as TABLE_PRIVILEGES_TABLE_DDL, but GrantorId and GranteeId lead
	 * the key, so a key prefix selects by grantor rather than by schema.
	 */
	public final static String TABLE_PRIVILEGES_TABLE_DDL_V2 = "CREATE TABLE " +  TABLE_PRIVILEGES_TABLE_NAME + "(" +
	"GrantorId integer not null, "+
	"GranteeId integer not null, "+
	"PrivilegeType char(1) not null, " +
	"SchemaId integer not null, "+
	"TableId integer not null, "+
	"IsGrantable boolean not null, " +
	"CONSTRAINT TablePrivileges_PK primary key(GrantorId, GranteeId, PrivilegeType, SchemaId, TableId))";
	
	/**
	 * Same columns as COLUMN_PRIVILEGES_TABLE_DDL with grantor and grantee leading the key; it
	 * reuses the same table name, so only one of the two layouts can be created.
	 */
	public final static String COLUMN_PRIVILEGES_TABLE_DDL_V2 = "CREATE TABLE " + COLUMN_PRIVILEGES_TABLE_NAME + "(" +
  "GrantorId integer not null, " + 
	"GranteeId integer not null, "+
	"PrivilegeType char(1) not null, " +
	"SchemaId integer not null, " + 
	"TableId integer not null, " +
	"ColumnId integer not null, "+
	"IsGrantable boolean not null, " +
	"CONSTRAINT ColumnPrivileges_PK primary key(GrantorId, GranteeId, PrivilegeType, " +
	"SchemaId, TableId, ColumnId))";

	/**
	 * Same columns as ROUTINE_PRIVILEGES_TABLE_DDL with the key reordered to start with GrantorId
	 * and GranteeId, and it shares that layout's table name.
	 */
	public final static String  ROUTINE_PRIVILEGES_TABLE_DDL_V2 = "CREATE TABLE " + ROUTINE_PRIVILEGES_TABLE_NAME + " (" +
	"GrantorId integer not null, "+
	"GranteeId integer not null, "+
	"PrivilegeType char(1) not null, " +
	"SchemaId integer not null, " +
	"RoutineId integer not null, "+
	"IsGrantable boolean not null, " +
	"CONSTRAINT RoutinePrivileges_PK primary key(GrantorId, GranteeId, PrivilegeType, SchemaId, RoutineId))";


}
