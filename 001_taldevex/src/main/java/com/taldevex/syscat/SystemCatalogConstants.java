package com.taldevex.syscat;

/**
 * Statement texts that create the system catalog tables, under the names the catalog bootstrap
 * (startupMain) and the database command (cdbaseCommand) use. The texts are those of
 * SysCatalogConstants; users, privileges, triggers, trigger columns and SQL statements take the
 * layouts the catalog row classes read (syscatUsers, syscatTablePrivileges, syscatColumnPrivileges,
 * syscatRoutinePrivileges, syscatTriggers, syscatTriggerColumns, syscatSQLStatements).
 */
public interface SystemCatalogConstants extends SysCatalogConstants
{
    String syscatSysSchemataCreate = SCHEMATA_TABLE_DDL;
    String syscatSysTablesCreate = TABLES_TABLE_DDL;
    String syscatSysColumnsCreate = COLUMNS_TABLE_DDL;
    String syscatSysIndexesCreate = INDEXES_TABLE_DDL;
    String syscatSysIndexKeysCreate = INDEX_KEYS_TABLE_DDL;
    String syscatSysUsersCreate = USERS_TABLE_DDL_V2;
    String syscatSysTablePrivilegesCreate = TABLE_PRIVILEGES_TABLE_DDL_V2;
    String syscatSysTableConstraintsCreate = TABLE_CONSTRAINTS_TABLE_DDL;
    String syscatSysKeyConstraintColumnsCreate = KEY_CONSTRAINT_COLUMNS_TABLE_DDL;
    String syscatSysReferentialConstraintsCreate = REFERENTIAL_CONSTRAINTS_TABLE_DDL;
    String syscatSysCheckConstraintsCreate = CHECK_CONSTRAINTS_TABLE_DDL;
    String syscatSysColumnPrivilegesCreate = COLUMN_PRIVILEGES_TABLE_DDL_V2;
    String syscatSysRoutinesCreate = ROUTINES_TABLE_DDL;
    String syscatSysRoutinePrivilegesCreate = ROUTINE_PRIVILEGES_TABLE_DDL_V2;
    String syscatSysParametersCreate = PARAMETERS_TABLE_DDL;
    String syscatSysTriggersCreate = "CREATE TABLE " + TRIGGERS_TABLE_NAME + " (" + "TriggerSchemaId integer not null, " + "TableId integer not null, " + "TriggerName varchar(128) not null, " + "TriggerId integer not null, " + "TableSchemaId integer not null, " + "Event char(1) not null, " + "Time char(1) not null, " + "Granularity char(1) not null, " + "IsColumnListImplicit boolean not null, " + "IsAtomic boolean not null, " + "OldRowValue varchar(128) not null, " + "NewRowValue varchar(128) not null, " + "OldTableValue varchar(128) not null, " + "NewTableValue varchar(128) not null, " + "Creation timestamp not null, " + "SearchCondition varchar(900) not null, " + "TriggerBody varchar(900) not null, " + "CONSTRAINT Triggers_PK primary key(TriggerSchemaId, TableId, TriggerName, TriggerId, TableSchemaId))";
    String syscatSysTriggerColumnsCreate = "CREATE TABLE " + TRIGGER_COLUMNS_TABLE_NAME + "(" + "TriggerSchemaId integer not null, " + "TriggerId integer not null, " + "TableSchemaId integer not null, " + "TableId integer not null, " + "ColumnId integer not null, " + "CONSTRAINT TriggerColumns_PK primary key(TriggerSchemaId, TriggerId, TableSchemaId, TableId, ColumnId))";
    String syscatSysSQLDataTypesCreate = SQL_DATA_TYPES_TABLE_DDL;
    String syscatSysTriggerRoutineDependCreate = TRIGGER_ROUTINE_DEPEND_TABLE_DDL;
    String syscatSysConstraintRoutineDependCreate = CONSTRAINT_ROUTINE_DEPEND_TABLE_DDL;
    // The row syscatDatabases reads: name (key), id, owner, creation, location.
    String syscatSysDatabasesCreate = "CREATE TABLE " + DATABASES_TABLE_NAME + "("
        + "DatabaseName varchar(128) not null, " + "DatabaseId integer not null, "
        + "OwnerName varchar(128) not null, " + "Creation timestamp not null, "
        + "Location varchar(900) not null, "
        + "CONSTRAINT Databases_PK primary key(DatabaseName))";
    String syscatSysSQLStatementsCreate = "CREATE TABLE " + SQL_STATEMENTS_TABLE_NAME + "( " + "TRID integer not null, " + "StatementType integer not null, " + "Type character(1) not null, " + "SQLText varchar(900) not null, " + "CONSTRAINT SQLStatement_PK primary key(TRID, StatementType))";
    String syscatSysPageSizeMapCreate = PAGE_SIZE_MAP_TABLE_DDL;
    String syscatSysViewsCreate = VIEWS_TABLE_DDL;
    String syscatSysViewTablesCreate = VIEW_TABLES_TABLE_DDL;
    String syscatSysRolesCreate = ROLES_TABLE_DDL;
    String syscatSysRolePrivilegesCreate = ROLE_PRIVILEGES_TABLE_DDL;
    String syscatSysBackupCreate = BACKUP_TABLE_DDL;
}
