package com.taldevex.syscat;

/**
 * Interface includes set of constants to fix all System Catalogs names, types
 * and default values.
 *
 */
public interface CatalogAccessor
{

	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_TABLE = 1;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_VIEW = 2;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_INDEX = 3;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_COLUMN = 4;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_ROUTINE = 5;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_TRIGGER = 6;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_CONSTRAINT = 7;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_PRIVILEGE = 8;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_USER = 9;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_SCHEMA = 10;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_DATABASE = 11;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_ROLE = 12;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_PARAMETER = 13;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_STATISTICS = 14;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_PAGE_SIZE_MAP = 15;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_SQL_STATEMENT = 16;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_KEY_COLUMN = 17;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_REFERENCE = 18;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_CHECK = 19;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_SQL_TYPE = 20;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_VIEW_TABLE = 21;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_INTSPACE = 22;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_TEMP_TABLE = 23;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_BACKUP = 24;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_RESERVED_25 = 25;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_RESERVED_26 = 26;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_RESERVED_27 = 27;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_RESERVED_28 = 28;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_RESERVED_29 = 29;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_RESERVED_30 = 30;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_RESERVED_31 = 31;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_RESERVED_32 = 32;
	/**
	 * Index constant definition used by CatalogIds.
	 * Constant is used as an index into the pageIds integer array that is the
	 * header page data.<BR>
	 */
	public static final int KIND_RESERVED_33 = 33;
	/**
	 * Number of id slots held in the header page data.
	 */
	public static final int KIND_RESERVED_34 = 34;

	
	/**
	 * Initial value of the next object id stored in the header page.
	 */
	public static final int FIRST_USER_ID = 1000;
    
	/**
	 * Used to separate list of objects when formatting the output stored in
	 * the database.
	 */
	public static final String LIST_SEPARATOR = ", ";
	
	/**
	 * String object defined to be empty for formatting purposes.
	 */
	public static final String EMPTY_STRING = "";
    

	//Names and levels of the initial schemas, roles and users.

	public static final int ROLE_LEVEL_ONE = 1;
	public static final String DEFAULT_DATABASE_NAME = "POINTBASE";
	public static final int PRIV_LEVEL_FOUR = 4;
	public static final String PUBLIC_SCHEMA_NAME = "PBPUBLIC";
	public static final int PRIV_LEVEL_FIVE = 5;
	
	/**
	 * This is written out as a literal rather than built from PUBLIC_SCHEMA_NAME, LIST_SEPARATOR
	 * and DEFAULT_DATABASE_NAME. Renaming either schema does not update this list, and
	 * PUBLIC_AND_DEFAULT_ALT holds the same text separately.
	 */
	public static final String PUBLIC_AND_DEFAULT_SCHEMAS = "PBPUBLIC, POINTBASE";
	public static final String INTERNAL_ADMIN_ROLE = "INTERNAL_SYSTEM_ADMINISTRATOR";
	public static final int PRIV_LEVEL_TWO = 2;
	public static final String DEFAULT_PASSWORD_VERSION = "POINTBASE_06012001";
	public static final String SYSADMIN_SCHEMA_NAME = "PBSYSADMIN";
	/**
	 * This has the same value as PRIV_LEVEL_FOUR, and PRIV_LEVEL_FIVE_ALT repeats PRIV_LEVEL_FIVE.
	 * Changing one member of a pair leaves the other as it was.
	 */
	public static final int PRIV_LEVEL_FOUR_ALT = 4;
	/**
	 * This repeats SYSADMIN_SCHEMA_NAME, as PUBLIC_SCHEMA_ALT and PUBLIC_SCHEMA_ALT2 repeat
	 * PUBLIC_SCHEMA_NAME. Code comparing against one of these names does not see a change made to
	 * another.
	 */
	public static final String SYSADMIN_SCHEMA_ALT = "PBSYSADMIN";
	public static final String PUBLIC_SCHEMA_ALT = "PBPUBLIC";
	public static final int PRIV_LEVEL_THREE = 3;
	public static final String PUBLIC_SCHEMA_ALT2 = "PBPUBLIC";
	/**
	 * This has the same text as PUBLIC_AND_DEFAULT_SCHEMAS, but the two constants do not track
	 * each other.
	 */
	public static final String PUBLIC_AND_DEFAULT_ALT = "PBPUBLIC, POINTBASE";
	/**
	 * This is the same empty text as EMPTY_STRING, EMPTY_STRING_TWO and EMPTY_STRING_THREE.
	 */
	public static final String EMPTY_STRING_ALT = "";
	public static final String DBA_ROLE_NAME = "PBDBA";
	public static final int PRIV_LEVEL_FIVE_ALT = 5;
	public static final String READALL_ROLE_NAME = "READALL";
	public static final int PRIV_LEVEL_SIX = 6;
	public static final String PUBLIC_ROLE_NAME = "PUBLIC";
	public static final int PRIV_LEVEL_SEVEN = 7;
	public static final String JDBC_URL_PREFIX = "jdbc:PointBase";
	public static final String EMPTY_STRING_TWO = "";
	public static final String EMPTY_STRING_THREE = "";
    
	//Constants below are defined to indentify System Catalog names, column
	//data and standard states for valid column settings.

	public static final String SYSSCHEMATA_TABLE_NAME = "SYSSCHEMATA";
	/**
	 * Each name here must equal the table name written in the matching _DDL and DROP_ strings.
	 * Those strings spell the name out rather than using the constant.
	 */
	public static final String SYSTABLES_TABLE_NAME = "SYSTABLES";
	public static final String SYSCOLUMNS_TABLE_NAME = "SYSCOLUMNS";
	public static final String SYSINDEXES_TABLE_NAME = "SYSINDEXES";
	public static final String SYSINDEXSTATISTICS_TABLE_NAME = "SYSINDEXSTATISTICS";
	public static final String SYSINDEXKEYS_TABLE_NAME = "SYSINDEXKEYS";
	public static final String SYSUSERS_TABLE_NAME = "SYSUSERS";
	public static final String SYSTABLEPRIVILEGES_TABLE_NAME = "SYSTABLEPRIVILEGES";
	public static final String SYSTABLECONSTRAINTS_TABLE_NAME = "SYSTABLECONSTRAINTS";
	public static final String SYSKEYCONSTRAINTCOLUMNS_TABLE_NAME = "SYSKEYCONSTRAINTCOLUMNS";
	public static final String SYSREFERENTIALCONSTRAINTS_TABLE_NAME = "SYSREFERENTIALCONSTRAINTS";
	public static final String SYSCHECKCONSTRAINTS_TABLE_NAME = "SYSCHECKCONSTRAINTS";
	public static final String SYSCOLUMNPRIVILEGES_TABLE_NAME = "SYSCOLUMNPRIVILEGES";
	public static final String SYSROUTINES_TABLE_NAME = "SYSROUTINES";
	public static final String SYSROUTINEPRIVILEGES_TABLE_NAME = "SYSROUTINEPRIVILEGES";
	public static final String SYSPARAMETERS_TABLE_NAME = "SYSPARAMETERS";
	public static final String SYSTRIGGERS_TABLE_NAME = "SYSTRIGGERS";
	public static final String SYSTRIGGERCOLUMNS_TABLE_NAME = "SYSTRIGGERCOLUMNS";
	public static final String SYSSQLDATATYPES_TABLE_NAME = "SYSSQLDATATYPES";
	public static final String SYSTRIGGERCOLUMNDEPEND_TABLE_NAME = "SYSTRIGGERCOLUMNDEPEND";
	public static final String SYSTRIGGERROUTINEDEPEND_TABLE_NAME = "SYSTRIGGERROUTINEDEPEND";
	public static final String SYSCONSTRAINTROUTINEDEPEND_TABLE_NAME = "SYSCONSTRAINTROUTINEDEPEND";
	public static final String SYSTABLESTATISTICS_TABLE_NAME = "SYSTABLESTATISTICS";
	public static final String SYSDATABASES_TABLE_NAME = "SYSDATABASES";
	public static final String SYSSQLSTATEMENTS_TABLE_NAME = "SYSSQLSTATEMENTS";
	public static final String SYSPAGESIZEMAP_TABLE_NAME = "SYSPAGESIZEMAP";
	public static final String SYSVIEWS_TABLE_NAME = "SYSVIEWS";
	public static final String SYSVIEWTABLES_TABLE_NAME = "SYSVIEWTABLES";
	public static final String SYSINTSPACEREL_TABLE_NAME = "SYSINTSPACEREL";
	public static final String SYSROLES_TABLE_NAME = "SYSROLES";
	public static final String SYSROLEPRIVILEGES_TABLE_NAME = "SYSROLEPRIVILEGES";
	public static final String SYSTEMPTABLES_TABLE_NAME = "SYSTEMPTABLES";
	public static final String SYSBACKUP_TABLE_NAME = "SYSBACKUP";

	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	public static final int STATE_FOUR = 4;
	public static final int STATE_ELEVEN = 11;
	public static final int STATE_TWELVE = 12;

	public static final byte FLAG_BYTE_ONE = 1;
	public static final byte FLAG_BYTE_ZERO = 0;
	public static final int VERSION_FORTYFIVE = 45;
	public static final int CODE_ONE = 1;
	public static final int CODE_TWO = 2;
	public static final int CODE_THREE = 3;
	public static final int CODE_FIVE = 5;
	public static final short SHORT_FLAG_ONE = (short)1;
	public static final short SHORT_FLAG_TWO = (short)2;
	public static final short SHORT_CODE_ONE = (short)1;
	public static final short SHORT_CODE_TWO = (short)2;
	public static final int LIMIT_150 = 150;
	public static final int LIMIT_86 = 86;
	public static final int LIMIT_237 = 237;
	public static final int LIMIT_69 = 69;
	public static final int LIMIT_246 = 246;
	public static final int LIMIT_232 = 232;
	public static final int LIMIT_125 = 125;
	public static final int LIMIT_239 = 239;
	public static final int LIMIT_240 = 240;
	public static final int LIMIT_238 = 238;
	public static final int LIMIT_96 = 96;
	public static final int LIMIT_236 = 236;
	public static final int LIMIT_235 = 235;
	public static final int LIMIT_187 = 187;
	public static final int LIMIT_248 = 248;
	public static final char CHAR_CODE_1 = 'I';
	public static final char CHAR_CODE_2 = 'D';
	public static final char CHAR_CODE_3 = 'U';
	public static final char CHAR_CODE_4 = 'R';
	public static final char CHAR_CODE_5 = 'S';
	public static final char CHAR_CODE_6 = 'A';
	public static final char CHAR_CODE_7 = 'B';
	public static final char CHAR_CODE_8 = 'U';
	public static final char CHAR_CODE_9 = 'P';
	public static final char CHAR_CODE_10 = 'F';
	public static final char CHAR_CODE_11 = 'C';
	public static final char CHAR_CODE_12 = 'C';
	public static final char CHAR_CODE_13 = 'N';
	public static final char CHAR_CODE_14 = 'D';
	public static final char CHAR_CODE_15 = 'R';
	public static final char CHAR_CODE_16 = 'A';
	public static final char CHAR_CODE_17 = 'F';
	public static final char CHAR_CODE_18 = 'P';
	public static final char CHAR_CODE_19 = 'D';
	public static final char CHAR_CODE_20 = 'E';
	public static final char CHAR_CODE_21 = 'I';
	public static final char CHAR_CODE_22 = 'R';
	public static final char CHAR_CODE_23 = 'S';
	public static final char CHAR_CODE_24 = 'T';
	public static final char CHAR_CODE_25 = 'U';
	public static final char CHAR_CODE_26 = 'P';
	public static final char CHAR_CODE_27 = 'B';
	public static final char CHAR_CODE_28 = 'A';
	public static final short SHORT_ONE = (short)1;
	public static final short SHORT_TWO = (short)2;
	public static final short SHORT_THREE = (short)3;
	public static final short SHORT_FOUR = (short)4;
	public static final short SHORT_FIVE = (short)5;


	//DDL for all the System Catalogs.
	
	public static final String SYSSCHEMATA_DDL = "CREATE TABLE SYSSCHEMATA(" +
		"SchemaName varchar(128) not null, " +
		"SchemaOwnerId integer not null, " +
		"SchemaId integer not null, " +
		"SchemaCreation timestamp not null, " +
		"SQLPath varchar(900) not null, " +
		"Country char(2) not null, " +
		"Language char(2) not null, " +
		"CONSTRAINT Schemata_PK primary key(SchemaName, SchemaOwnerId))";
	
	/**
	 * The key is (SchemaId, TableName), so a table name may occur once per schema. TableOrgType
	 * defaults to 1 and CommitBehavior to 0, so an insert may leave them out. The column is
	 * spelled TableLastModifed, and statements must use that spelling.
	 */
	public static final String SYSTABLES_DDL = "CREATE TABLE SYSTABLES(" +
		"SchemaId integer not null, " +
		"TableName varchar(128) not null, " +
		"TableId integer not null, " +
		"TableType integer not null, " +
        "TableCreation timestamp not null, " +
        "TableLastModifed timestamp not null, " +
        "TableFirstPage integer not null, " +
        "PageSize integer not null, " +
        "LobPageSize integer not null, " +
        "ReplicationStatus boolean not null, " +
		"Country char(2) not null, " +
		"Language char(2) not null, " +
		"TableOrgType smallint default 1  not null, " +
		"CommitBehavior smallint default 0 not null, " +
		"CONSTRAINT Table_PK primary key(SchemaId, TableName))";

	/**
	 * The key (TableId, ColumnName) allows one row per column name in a table. UEC defaults to 0,
	 * and LowValue and HighValue default to empty text. ColumnDefault has no default and must
	 * always be supplied.
	 */
	public static final String SYSCOLUMNS_DDL = "CREATE TABLE SYSCOLUMNS(" +
		"TableId integer not null, " +
		"ColumnName varchar(128) not null, " +
		"ColumnId integer not null, " +
		"OrdinalPosition integer not null, " +
		"ColumnType integer not null, " +
		"ColumnLength integer not null, " +
		"ColumnScale integer not null, " +
		"IsNullable boolean not null, " +
		"ColumnDefault varchar(255) not null, " +
		"UEC integer default 0 not null, " +
		"LowValue varchar(32) default '' not null, " +
		"HighValue varchar(32) default '' not null, " +
		"CONSTRAINT Columns_PK primary key(TableId, ColumnName))";

	/**
	 * IndexColList holds at most 10 characters. The key (TableId, IndexName) makes index names
	 * unique per table, not per schema.
	 */
	public static final String SYSINDEXES_DDL = "CREATE TABLE SYSINDEXES(" +
		"TableId integer not null, " +
		"IndexName varchar(128) not null, " +
		"IndexId integer not null, " +
		"IndexSchemaId integer not null, " +
		"IndexFirstPage integer not null, " +
		"IndexType integer not null, " +
		"IndexOrgType integer not null, " +
		"IndexPageSize integer not null, " +
		"IndexColList varchar(10) not null, " +
		"IndexCreation timestamp not null, " +
		"CONSTRAINT Indexes_PK primary key(TableId, IndexName))";

	/**
	 * CREATE_SYSINDEXKEYS_TEMP_SQL repeats these five columns in this order, and the restore
	 * copies rows back with SELECT *. A change to either column list must be made to the other, or
	 * restored values land in the wrong columns or the insert fails.
	 */
	public static final String SYSINDEXKEYS_DDL = "CREATE TABLE SYSINDEXKEYS(" +
		"TableId integer not null, " +
		"IndexId integer not null, " +
		"ColumnId integer not null, " +
		"SortDirection boolean not null, " +
		"OrdinalPosition integer not null, " +
		"CONSTRAINT IndexKeys_PK primary key(TableId, IndexId, ColumnId))";

	/**
	 * The table is keyed by UserName alone, so a user name is unique across the whole catalog.
	 * SYSUSERS_DDL_V2 keys by (DatabaseId, UserName) and has no DefaultRoleName column.
	 */
	public static final String SYSUSERS_DDL = "CREATE TABLE SYSUSERS(" +
		"UserName varchar(128) not null, " +
		"UserId integer not null, " +
		"Password varchar(128) not null, " +
		"Creation timestamp not null, " +
		"DefaultPath varchar(900) not null, " +
		"DefaultRoleName varchar(128) not null, " +
		"CONSTRAINT Users_PK primary key(UserName))";

	/**
	 * A grant is one row per schema, table, privilege, grantee and grantor, so one privilege
	 * granted by two grantors is stored twice. SYSTABLEPRIVILEGES_DDL_V2 has the same columns,
	 * with its key led by GrantorId.
	 */
	public static final String SYSTABLEPRIVILEGES_DDL = "CREATE TABLE SYSTABLEPRIVILEGES(" +
		"SchemaId integer not null, " +
		"TableId integer not null, " +
		"PrivilegeType char(1) not null, " +
		"GranteeId integer not null, " +
		"GrantorId integer not null, " +
		"IsGrantable boolean not null, " +
		"CONSTRAINT TablePrivileges_PK primary key(SchemaId, TableId, PrivilegeType, GranteeId, GrantorId))";

	/**
	 * Type is part of the key, so a ConstraintName and ConstraintId pair may appear once for each
	 * type character.
	 */
	public static final String SYSTABLECONSTRAINTS_DDL = "CREATE TABLE SYSTABLECONSTRAINTS(" +
		"SchemaId integer not null, " +
		"TableId integer not null, " +
		"ConstraintName varchar(128) not null, " +
		"ConstraintId integer not null, " +
		"Type char(1) not null, " +
		"IsDeferrable boolean not null, " +
		"IsInitiallyDeferred boolean not null, " +
		"ColumnCount smallint not null, " +
		"Creation timestamp not null, " +
		"CONSTRAINT TableConstraints_PK primary key(SchemaId, TableId, ConstraintName, ConstraintId, Type))";
    
	/**
	 * ConstraintSchemaid in the key clause names the ConstraintSchemaId column, because unquoted
	 * SQL identifiers match without regard to case.
	 */
	public static final String SYSKEYCONSTRAINTCOLUMNS_DDL = "CREATE TABLE SYSKEYCONSTRAINTCOLUMNS(" +
		"ConstraintSchemaId integer not null, " +
		"ConstraintTableId integer not null, " +
		"ConstraintId integer not null, " +
		"ColumnId integer not null, " +
		"OrdinalPosition smallint not null, " +
		"CONSTRAINT KeyConstraintColumns_PK primary key(ConstraintSchemaid, ConstraintTableId, ConstraintId, ColumnId))";
	
	/**
	 * There is one row per constraint, keyed like SYSKEYCONSTRAINTCOLUMNS but without ColumnId.
	 * UpdateRule and DeleteRule are stored as smallint codes.
	 */
	public static final String SYSREFERENTIALCONSTRAINTS_DDL = "CREATE TABLE SYSREFERENTIALCONSTRAINTS(" +
		"ConstraintSchemaId integer not null, " +
		"ConstraintTableId integer not null, " +
		"ConstraintId integer not null, " +
		"ConstraintIndexId int not null, " +
		"ReferenceSchemaId integer not null, " +
		"ReferenceTableId integer not null, " +
		"ReferenceIndexId int not null, " +
		"referenceColumnCount smallint not null, " +
		"MatchOption boolean not null, " +
		"UpdateRule smallint not null, " +
		"DeleteRule smallint not null, " +
		"CONSTRAINT ReferentialConstraints_PK primary key(ConstraintSchemaId, ConstraintTableId, ConstraintId))";
	
	/**
	 * The check clause text is limited to 900 characters.
	 */
	public static final String SYSCHECKCONSTRAINTS_DDL = "CREATE TABLE SYSCHECKCONSTRAINTS(" +
		"SchemaId integer not null, " +
		"TableId integer not null, " +
		"ConstraintId integer not null, " +
		"CheckClause varchar(900) not null, " +
		"CONSTRAINT CheckConstraints_PK primary key(SchemaId, TableId, ConstraintId))";
	
	/**
	 * This uses the key of SYSTABLEPRIVILEGES with ColumnId added, giving one row per column per
	 * grant.
	 */
	public static final String SYSCOLUMNPRIVILEGES_DDL = "CREATE TABLE SYSCOLUMNPRIVILEGES(" +
		"SchemaId integer not null, " +
		"TableId integer not null, " +
		"ColumnId integer not null, " +
		"PrivilegeType char(1) not null, " +
		"GranteeId integer not null, " +
		"GrantorId integer not null, " +
		"IsGrantable boolean not null, " +
		"CONSTRAINT ColumnPrivileges_PK primary key(SchemaId, TableId, ColumnId, PrivilegeType, GranteeId, GrantorId))";

	/**
	 * RoutineId is part of the key, so two routines in one schema may share a RoutineName when
	 * their ids differ.
	 */
	public static final String SYSROUTINES_DDL = "CREATE TABLE SYSROUTINES (" +
		"SchemaId integer not null, " +
		"RoutineName varchar(128) not null, " +
		"RoutineId integer not null, " +
		"RoutineType integer not null, " +
		"Language integer not null, " +
		"SpecificSchemaId integer not null, " +
		"SpecificName varchar(128) not null, " +
		"IsDeterministic boolean not null, " +
		"DataAccess integer not null, " +
		"ExternalSchemaId integer not null, " +
		"ExternalName varchar(128) not null, " +
		"ParameterStyle integer not null, " +
		"ReturnType integer not null, " +
		"Creation timestamp not null, " +
		"Reentrant boolean not null, " +
		"CONSTRAINT Routines_PK primary key(SchemaId, RoutineName, RoutineId))";

	public static final String SYSROUTINEPRIVILEGES_DDL = "CREATE TABLE SYSROUTINEPRIVILEGES(" +
		"SchemaId integer not null, " +
		"RoutineId integer not null, " +
		"PrivilegeType char(1) not null, " +
		"GranteeId integer not null, " +
		"GrantorId integer not null, " +
		"IsGrantable boolean not null, " +
		"CONSTRAINT RoutinePrivileges_PK primary key(SchemaId, RoutineId, PrivilegeType, GranteeId, GrantorId))";

	/**
	 * OrdinalPosition, ParameterName and ParameterType are all in the key. A routine may therefore
	 * repeat a position as long as the name or type differs.
	 */
	public static final String SYSPARAMETERS_DDL = "CREATE TABLE SYSPARAMETERS (" +
		"SchemaId integer not null, " +
		"RoutineId integer not null, " +
		"OrdinalPosition integer not null, " +
		"ParameterName varchar(128) not null, " +
		"ParameterType integer not null, " +
		"ParameterMode integer not null, " +
		"ParameterCode integer not null, " +
		"ParameterLength integer not null, " +
		"ParameterScale integer not null, " +
		"CONSTRAINT Parameters_PK primary key(SchemaId, RoutineId, OrdinalPosition, ParameterName, ParameterType ))";

	/**
	 * Event, Time and Granularity are single characters. SearchCondition holds at most 900
	 * characters.
	 */
	public static final String SYSTRIGGERS_DDL = "CREATE TABLE SYSTRIGGERS (" +
		"TableId integer not null, " +
		"Seqno integer not null, " +
		"TriggerId integer not null,  " +
		"TableSchemaId int not null, " +
		"TriggerSchemaId int not null, " +
		"TriggerName varchar(128) not null, " +
		"Event char(1) not null, " +
		"Time char(1) not null, " +
		"Granularity char(1) not null, " +
		"IsColumnListImplicit boolean not null, " +
		"IsAtomic boolean not null, " +
		"OldRowValue varchar(128) not null, " +
		"NewRowValue varchar(128) not null, " +
		"OldTableValue varchar(128) not null, " +
		"NewTableValue varchar(128) not null, " +
		"Creation timestamp not null, " +
		"SearchCondition varchar(900) not null, " +
		"CONSTRAINT Triggers_PK primary key(TableId, Seqno, TriggerId))";

	/**
	 * A column cannot be listed twice for one trigger.
	 */
	public static final String SYSTRIGGERCOLUMNS_DDL = "CREATE TABLE SYSTRIGGERCOLUMNS(" +
		"TableId integer not null, " +
		"TriggerId integer not null, " +
		"ColumnId integer not null, " +
		"CONSTRAINT TriggerColumns_PK primary key(TableId, TriggerId, ColumnId))";

	/**
	 * There is one row per SQL type code in each schema, and Name holds at most 30 characters.
	 */
	public static final String SYSSQLDATATYPES_DDL = "CREATE TABLE SYSSQLDATATYPES(" +
		"SchemaId integer not null, " +
		"SQLType integer not null, " +
		"Name varchar(30) not null, " +
		"Length integer not null, " +
		"Scale smallint not null, " +
		"Creation timestamp not null, " +
		"CONSTRAINT SQLDataTypes_PK primary key(SchemaId, SQLType))";

	/**
	 * This table and SYSCONSTRAINTROUTINEDEPEND consist only of key columns, so recording the same
	 * dependency twice violates the primary key.
	 */
	public static final String SYSTRIGGERROUTINEDEPEND_DDL = "CREATE TABLE SYSTRIGGERROUTINEDEPEND (" +
		"RoutineId integer not null, " +
		"TriggerId integer not null, " +
		"CONSTRAINT TriggerRoutineDepend_PK primary key(RoutineId, TriggerId))";

	public static final String SYSCONSTRAINTROUTINEDEPEND_DDL = "CREATE TABLE SYSCONSTRAINTROUTINEDEPEND (" +
		"ConstraintSchemaId integer not null, " +
		"ConstraintId integer not null, " +
		"RoutineSchemaId integer not null, " +
		"RoutineId integer not null, " +
		"CONSTRAINT ConstraintRoutineDepend_PK primary key(ConstraintSchemaId, ConstraintId, RoutineSchemaId, RoutineId))";

	/**
	 * The creation version and the current version are stored as separate major and minor pairs.
	 */
	public static final String SYSDATABASES_DDL = "CREATE TABLE SYSDATABASES(" +
		"DatabaseName varchar(128) not null, " +
		"DatabaseId integer not null, " +
		"OwnerName varchar(128) not null, " +
		"Creation timestamp not null, " +
		"Location varchar(900) not null, " +
		"CreationMajorVersion int not null, " +
		"CreationMinorVersion int not null, " +
		"MajorVersion int not null, " +
		"MinorVersion int not null, " +
		"CONSTRAINT Databases_PK primary key(DatabaseName))";

	/**
	 * Each row is identified by TRID plus Seqno, and its SQLText holds at most 900 characters.
	 */
	public static final String SYSSQLSTATEMENTS_DDL = "CREATE TABLE SYSSQLSTATEMENTS( " +
		"TRID integer not null, " +
		"Seqno integer not null, " +
		"StatementType integer not null, " +
		"Type character(1) not null, " +
		"SQLText varchar(900) not null, " +
		"CONSTRAINT SQLStatement_PK primary key(TRID, Seqno))";

	/**
	 * PAGESIZE and MAXFILEID are the only catalog columns in this file without a not-null clause,
	 * so readers of this table must allow nulls there. An insert that omits MAXFILEID stores 0.
	 */
	public static final String SYSPAGESIZEMAP_DDL = "CREATE TABLE SYSPAGESIZEMAP " +
		"( " +
		"PAGESIZEID integer not null, " +
		"PAGESIZE integer, " +
		"MAXFILEID integer default 0  " +
		"CONSTRAINT PAGESIZEMAP_PK primary key(PAGESIZEID))";

	/**
	 * CheckOption defaults to 'N' when omitted. ViewDefinition is limited to 874 characters.
	 */
	public static final String SYSVIEWS_DDL = "CREATE TABLE SYSVIEWS(" +
		"SchemaId integer not null, " +
		"ViewName varchar(128) not null, " +
		"ViewId integer not null, " +
		"IsUpdatable boolean not null, " +
		"CheckOption char(1) default 'N' not null, " +
		"ViewDefinition varchar(874) not null, " +
		"CONSTRAINT Views_PK PRIMARY KEY(SchemaId, ViewName))";

    /**
     * Every table column a view depends on is a separate row, and all five columns form the key.
     */
    public static final String SYSVIEWTABLES_DDL = "CREATE TABLE SYSVIEWTABLES(" +
		"ViewSchemaId integer not null, " +
		"ViewId integer not null, " +
		"TableSchemaId integer not null, " +
		"TableId integer not null, " +
		"TableColumnId integer not null, " +
		"CONSTRAINT ViewTables_PK PRIMARY KEY(ViewSchemaId, ViewId, TableSchemaId, TableId, TableColumnId))";

	/**
	 * Role names are unique across the catalog.
	 */
	public static final String SYSROLES_DDL = "CREATE TABLE SYSROLES(" +
		"RoleName varchar(128) not null, " +
		"RoleId integer not null, " +
		"CONSTRAINT Roles_PK primary key(RoleName))";

	/**
	 * The same role granted to one grantee by two grantors gives two rows.
	 */
	public static final String SYSROLEPRIVILEGES_DDL = "CREATE TABLE SYSROLEPRIVILEGES(" +
		"GranteeId integer not null, " +
		"RoleId integer not null, " +
		"GrantorId integer not null, " +
		"HasAdminOption boolean not null, " +
		"CONSTRAINT RolePrivileges_PK primary key(GranteeId, RoleId, GrantorId))";

	/**
	 * Parameters are bound by position in the listed column order. Name takes at most 30
	 * characters and Scale is a smallint, as SYSSQLDATATYPES_DDL declares.
	 */
	public static final String INSERT_SYSSQLDATATYPES_SQL = 
		"INSERT INTO SYSSQLDATATYPES " +
		"(SchemaId, SQLType, Name, Length, Scale, Creation) " +
		"VALUES( ?, ?, ?, ?, ?, ? )";

	//Temporary table that holds SYSINDEXKEYS rows while that catalog is
	//rebuilt.
    
	public static final String CREATE_SYSINDEXKEYS_TEMP_SQL =
		"CREATE TABLE SYSINDEXKEYS_ZZTEMP (" +
		"TableId integer not null, " +
		"IndexId integer not null, " +
		"ColumnId integer not null, " +
		"SortDirection boolean not null, " +
		"OrdinalPosition integer not null) ";

	//This command copies the SYSINDEXKEYS rows of non-system tables into the
	//temporary table.
	public static final String COPY_INDEXKEYS_TO_TEMP_SQL =
				"INSERT INTO SYSINDEXKEYS_ZZTEMP " +
				"SELECT T3.* FROM SYSTABLES T1,SYSINDEXES T2,SYSINDEXKEYS T3 " +
				"WHERE T1.TableName NOT LIKE 'SYS%' AND " +
				"T1.TableId = T2.TableId AND " +
				"T2.IndexId = T3.IndexId ";

	//This command will restore the saved SYSINDEXKEYS data.
	public static final String COPY_TEMP_TO_INDEXKEYS_SQL =
				"INSERT INTO SYSINDEXKEYS " +
				"SELECT * FROM SYSINDEXKEYS_ZZTEMP ";
	//This command is used to drop the backup table.
	public static final String DROP_SYSINDEXKEYS_TEMP_SQL =
				"DROP TABLE SYSINDEXKEYS_ZZTEMP ";

	public static final String SYSBACKUP_DDL = "CREATE TABLE SYSBACKUP(" +
		"Id integer not null, " +
		"Info integer not null, " +
		"CONSTRAINT Backup_PK primary key(Id))";
    
	//Statements for dropping each system catalog table.
	public static final String DROP_SYSSCHEMATA_SQL = "DROP TABLE SYSSCHEMATA";
	/**
	 * Each statement drops one table and has no IF EXISTS clause, so it fails when that table is
	 * absent.
	 */
	public static final String DROP_SYSTABLES_SQL = "DROP TABLE SYSTABLES";
	public static final String DROP_SYSCOLUMNS_SQL = "DROP TABLE SYSCOLUMNS";
	public static final String DROP_SYSINDEXES_SQL = "DROP TABLE SYSINDEXES";
	/**
	 * The SYSINDEXKEYS_ZZTEMP statements save rows for rebuilding this catalog. Rows are kept only
	 * for tables whose names do not match 'SYS%', so rows of any table named that way are not
	 * restored.
	 */
	public static final String DROP_SYSINDEXKEYS_SQL = "DROP TABLE SYSINDEXKEYS";
	public static final String DROP_SYSUSERS_SQL = "DROP TABLE SYSUSERS";
	public static final String DROP_SYSTABLEPRIVILEGES_SQL = "DROP TABLE SYSTABLEPRIVILEGES";
	public static final String DROP_SYSTABLECONSTRAINTS_SQL = "DROP TABLE SYSTABLECONSTRAINTS";
	public static final String DROP_SYSKEYCONSTRAINTCOLUMNS_SQL = "DROP TABLE SYSKEYCONSTRAINTCOLUMNS";
	public static final String DROP_SYSREFERENTIALCONSTRAINTS_SQL = "DROP TABLE SYSREFERENTIALCONSTRAINTS";
	public static final String DROP_SYSCHECKCONSTRAINTS_SQL = "DROP TABLE SYSCHECKCONSTRAINTS";
	public static final String DROP_SYSCOLUMNPRIVILEGES_SQL = "DROP TABLE SYSCOLUMNPRIVILEGES";
	public static final String DROP_SYSROUTINES_SQL = "DROP TABLE SYSROUTINES";
	public static final String DROP_SYSROUTINEPRIVILEGES_SQL = "DROP TABLE SYSROUTINEPRIVILEGES";
	public static final String DROP_SYSPARAMETERS_SQL = "DROP TABLE SYSPARAMETERS";
	public static final String DROP_SYSTRIGGERS_SQL = "DROP TABLE SYSTRIGGERS";
	public static final String DROP_SYSTRIGGERCOLUMNS_SQL = "DROP TABLE SYSTRIGGERCOLUMNS";
	public static final String DROP_SYSSQLDATATYPES_SQL = "DROP TABLE SYSSQLDATATYPES";
	public static final String DROP_SYSTRIGGERROUTINEDEPEND_SQL = "DROP TABLE SYSTRIGGERROUTINEDEPEND";
	public static final String DROP_SYSCONSTRAINTROUTINEDEPEND_SQL = "DROP TABLE SYSCONSTRAINTROUTINEDEPEND";
	public static final String DROP_SYSSQLSTATEMENTS_SQL = "DROP TABLE SYSSQLSTATEMENTS";
	public static final String DROP_SYSVIEWS_SQL = "DROP TABLE SYSVIEWS";
	public static final String DROP_SYSVIEWTABLES_SQL = "DROP TABLE SYSVIEWTABLES";
    
    //Alternate DDL of the SYSUSERS catalog
	public static final String SYSUSERS_DDL_V2 = "CREATE TABLE SYSUSERS(" +
		"DatabaseId integer not null, " +
		"UserName varchar(128) not null, " +
		"UserId integer not null, " +
 		"Password varchar(128) not null, " +
		"Creation timestamp not null, " +
		"DefaultPath varchar(900) not null, " +
		"CONSTRAINT Users_PK primary key(DatabaseId, UserName))";

	//Alternate DDL of the SYSTABLEPRIVILEGES catalog
	public static final String SYSTABLEPRIVILEGES_DDL_V2 = "CREATE TABLE SYSTABLEPRIVILEGES(" +
		"GrantorId integer not null, " +
		"GranteeId integer not null, " +
		"PrivilegeType char(1) not null, " +
		"SchemaId integer not null, " +
		"TableId integer not null, " +
		"IsGrantable boolean not null, " +
		"CONSTRAINT TablePrivileges_PK primary key(GrantorId, GranteeId, PrivilegeType, SchemaId, TableId))";

	//Alternate DDL of the SYSCOLUMNPRIVILEGES catalog
	public static final String SYSCOLUMNPRIVILEGES_DDL_V2 = "CREATE TABLE SYSCOLUMNPRIVILEGES(" +
		"GrantorId integer not null, " +
		"GranteeId integer not null, " +
		"PrivilegeType char(1) not null, " +
		"SchemaId integer not null, " +
		"TableId integer not null, " +
		"ColumnId integer not null, " +
		"IsGrantable boolean not null, " +
		"CONSTRAINT ColumnPrivileges_PK primary key(GrantorId, GranteeId, PrivilegeType, SchemaId, TableId, ColumnId))";

	//Alternate DDL of the SYSROUTINEPRIVILEGES catalog
	public static final String SYSROUTINEPRIVILEGES_DDL_V2 = "CREATE TABLE SYSROUTINEPRIVILEGES (" +
		"GrantorId integer not null, " +
		"GranteeId integer not null, " +
		"PrivilegeType char(1) not null, " +
		"SchemaId integer not null, " +
		"RoutineId integer not null, " +
		"IsGrantable boolean not null, " +
		"CONSTRAINT RoutinePrivileges_PK primary key(GrantorId, GranteeId, PrivilegeType, SchemaId, RoutineId))";
}
