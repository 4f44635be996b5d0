/*
 * Seeds a newly created database with its system catalog during startup. bootStrap is the entry
 * point: it switches the current session to user id 2, runs addStdSystemRows, then
 * createSystemCatalogTables, then addStdSystemDataTypes, and puts the caller's identity back
 * afterwards. The boot pass number from dbgaMain chooses the path: with 2, the standard user and
 * schema rows are skipped, and four privilege and user tables are built from inline SQL. The
 * catalog row classes are filled field by field through their put methods and saved with
 * insertRow. Table creation goes through commandDDLJDBC.runDynamicSQL on the current session.
 */
package com.taldevex.startup;

import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDLJDBC;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.dt.dtDateTime;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SystemCatalogConstants;
import com.taldevex.syscat.syscatSQLDataTypes;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatUsers;

/**
 * Holds only static methods and no state; everything it needs comes from dbgaMain, dbgaProperties,
 * the cache manager and the current session.
 */
public class startupMain {
	
	/**
	 * Does nothing unless the database boot pass is 1 or more. Pass 2 builds the catalog tables
	 * but skips the standard users and schemas and the SYSDATABASES table.
	 */
	public static void bootStrap()
			throws dbexcpException {
		// The boot pass is read once here, but createSystemCatalogTables reads it again for each
		// of its choices. That is why the table creation must finish before clrBootPass is called
		// below.
		int bootpass = dbgaMain.getBootPass();

		if (bootpass >= 1) {

			// The current session's name and id are saved and then replaced, so the inserts and
			// the DDL that follow run as user id 2. This is the same id that
			// addStdSystemUsersAndRoles gives the first standard user and that addStdSystemSchema
			// uses as the schema owner.
			session tempSession = null;
			currentSessionManager();
			tempSession = sessionManager.getSessionManager().getCurrentSession();
			String storeUserName = tempSession.getUserName();
			int storeUserId = tempSession.getUserId();
			tempSession.setUserName("INTERNAL_SYSTEM_ADMINISTRATOR");
			tempSession.setUserId(2);
			try {
				// On boot pass 2 no users or schemas are inserted, so the catalog tables are
				// created with nothing seeded into SYSUSERS or SYSSCHEMATA by this class.
				if (bootpass != 2) {
					addStdSystemRows();
				}

				createSystemCatalogTables();

				// Comes after createSystemCatalogTables because that method still needs the
				// current boot pass to pick its branches. addStdSystemDataTypes runs after this
				// call and does not read the boot pass.
				dbgaMain.clrBootPass();

				addStdSystemDataTypes();

				// PB_PERFORMANCE (createPbPerformanceTable) is not created: its IDENTITY column is
				// not in this version's SQL.

			} finally {
				// Runs in finally, so the session gets its original name and id back even when a
				// catalog step throws dbexcpException. Without it, the session would stay as user
				// id 2.
				tempSession.setUserName(storeUserName);

				tempSession.setUserId(storeUserId);
			}
		}
	}

	/**
	 * The order is users first, then the schema owned by id 2, then the schema owned by id 3. Each
	 * owner id refers to a user row inserted just before it.
	 */
	public static void addStdSystemRows()
			throws dbexcpException {
		addStdSystemUsersAndRoles();
		addStdSystemSchema();
		addStdPbpublicSchema();
	}

	/**
	 * User ids 2, 4, 3 and 7 are fixed. The schema owner ids and the user id set in bootStrap
	 * depend on them, so they must stay in step. The users are filed under the id of the
	 * database's SYSDATABASES row, as cuserCommand files the users it creates.
	 */
	public static void addStdSystemUsersAndRoles()
			throws dbexcpException {
		// Works out the id of the open database by looking up its name. Every user row below is
		// stamped with that id, so the four rows belong to the database now being booted.
		int databaseId = syscatStatic.getDatabaseId(
				cacheManager.getCacheManager().getOpenDatabaseName());
		// A new syscatUsers is made for each user, so no field set for one row can carry over into
		// the next.
		syscatUsers users = new syscatUsers();
		users.putDatabaseId(databaseId);
		users.putUserName("INTERNAL_SYSTEM_ADMINISTRATOR");
		users.putUserId(2);
		users.putPassword(syscatStatic.getHashedPassword("POINTBASE_06012001"));
		dtDateTime current = new dtDateTime();
		users.putCreation(current.getCurrentTimestamp());
		users.putDefaultPath("PBPUBLIC, POINTBASE");
		// Each insertRow writes one SYSUSERS row. The boot pass 2 layout of that table keys rows
		// on DatabaseId plus UserName, so inserting a second user with the same name under the
		// same database id would break that key.
		users.insertRow();

		users = new syscatUsers();
		users.putDatabaseId(databaseId);
		users.putUserName("PBSYSADMIN");
		users.putUserId(4);
		users.putPassword(syscatStatic.getHashedPassword("PBSYSADMIN"));
		current = new dtDateTime();
		users.putCreation(current.getCurrentTimestamp());
		users.putDefaultPath("PBPUBLIC, POINTBASE");
		users.insertRow();

		users = new syscatUsers();
		users.putDatabaseId(databaseId);
		users.putUserName("PBPUBLIC");
		users.putUserId(3);
		users.putPassword(syscatStatic.getHashedPassword("PBPUBLIC"));
		current = new dtDateTime();
		users.putCreation(current.getCurrentTimestamp());
		users.putDefaultPath("PBPUBLIC, POINTBASE");
		users.insertRow();

		users = new syscatUsers();
		users.putDatabaseId(databaseId);
		users.putUserName("PUBLIC");
		users.putUserId(7);
		users.putPassword("");
		current = new dtDateTime();
		users.putCreation(current.getCurrentTimestamp());
		users.putDefaultPath("");
		users.insertRow();

		// The roles PBDBA (5) and READALL (6) go into SYSROLES, which this version's catalog
		// does not have (its header page holds the system tables 1..29 only).
	}

	public static void addStdSystemSchema()
			throws dbexcpException {
		// Inserts the schema with id 4, owned by user id 2. addStdSystemDataTypes files every data
		// type row under this schema id.
		syscatSchemata schemata = new syscatSchemata();
		schemata.putSchemaName("POINTBASE");
		schemata.putOwnerId(2);
		schemata.putSchemaId(4);
		dtDateTime current = new dtDateTime();
		schemata.putCreation(current.getCurrentTimestamp());
		schemata.putSqlPath("PBPUBLIC, POINTBASE");
		// A missing locale property becomes an empty string rather than null. The property is
		// looked up twice: once for the test and once for the value.
		schemata.putCountryCode(
				getDbPropString("locale.country") == null ? ""
						: getDbPropString("locale.country"));
		schemata.putLanguageCode(
				getDbPropString("locale.language") == null ? ""
						: getDbPropString("locale.language"));
		schemata.insertRow();
	}

	public static void addStdPbpublicSchema()
			throws dbexcpException {
		// Same steps as addStdSystemSchema, but for schema id 5, owned by user id 3. It shares the
		// same SQL path and the same locale fallback to empty strings.
		syscatSchemata schemata = new syscatSchemata();
		schemata.putSchemaName("PBPUBLIC");
		schemata.putOwnerId(3);
		schemata.putSchemaId(5);
		dtDateTime current = new dtDateTime();
		schemata.putCreation(current.getCurrentTimestamp());
		schemata.putSqlPath("PBPUBLIC, POINTBASE");
		schemata.putCountryCode(getDbPropString("locale.country") == null ? ""
				: getDbPropString("locale.country"));
		schemata.putLanguageCode(getDbPropString("locale.language") == null ? ""
				: getDbPropString("locale.language"));

		schemata.insertRow();
	}

	/**
	 * Creates a performance snapshot table, an index on SNAPSHOT_TIME and a SELECT grant to
	 * PUBLIC. Each is run as a separate dynamic statement on the current session, in that order,
	 * because the index and the grant both refer to the table.
	 */
	public static void createPbPerformanceTable()
			throws dbexcpException {
		// An empty lock collection; its enumeration is handed to every runDynamicSQL call in this
		// method.
		collxnVector locks = new collxnVector();
		commandDDLJDBC ddl = new commandDDLJDBC();

		currentSessionManager();
		session tempSession = sessionManager.getSessionManager().getCurrentSession();

		ddl.runDynamicSQL(
				tempSession,
				" CREATE TABLE PB_PERFORMANCE "
						+ "(ID bigint IDENTITY, "
						+ "SNAPSHOT_TIME bigint,"
						+ "CACHE_LOGICAL_READS bigint, "
						+ "CACHE_PHYSICAL_READS bigint, "
						+ "CACHE_PHYSICAL_WRITES bigint, "
						+ "CACHE_MAX_COUNT int , "
						+ "SQLCACHING_REUSE bigint , "
						+ "SQLCACHING_COMPILATIONS bigint, "
						+ "SQLCACHING_MAX int, "
						+ "LOCKS_ESCALATION bigint, "
						+ "LOCKS_CUMULATIVE bigint, "
						+ "LOCKS_WAIT bigint, "
						+ "LOCKS_DEADLOCK bigint, "
						+ "LOCKS_WAIT_TIME bigint, "
						+ "LOCKS_TIMEOUT bigint , "
						+ "LOCKS_CURRENT int,  "
						+ "SORT_MAX_MEMORY int, "
						+ "SORT_MIN_MEMORY int, "
						+ "SORT_COUNT bigint, "
						+ "SORT_EXTERNAL bigint, "
						+ "HASH_MAX_MEMORY int , "
						+ "HASH_MIN_MEMORY int, "
						+ "HASH_COUNT bigint , "
						+ "BASELINE_NAME varchar(64) " + ")",
				locks.elements());

		ddl.runDynamicSQL(
				tempSession,
				"CREATE INDEX PB_PERFORMANCE_INDEX1 ON POINTBASE.PB_PERFORMANCE(SNAPSHOT_TIME)",
				locks.elements());

		ddl.runDynamicSQL(tempSession,
				"GRANT SELECT ON POINTBASE.PB_PERFORMANCE TO PUBLIC",
				locks.elements());
	}

	/**
	 * Issues one CREATE per catalog table, one after another on the current session. The order is
	 * fixed, and four of the tables depend on the boot pass. An exception from any statement stops
	 * the sequence, and the tables after it are not created.
	 */
	private static void createSystemCatalogTables()
			throws dbexcpException {
		// One empty lock vector for the whole method; a fresh enumeration of it is taken for each
		// statement.
		collxnVector locks = new collxnVector();
		commandDDLJDBC ddl = new commandDDLJDBC();

		currentSessionManager();
		session tempSession = sessionManager.getSessionManager().getCurrentSession();

		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysSchemataCreate,
				locks.elements());

		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysTablesCreate,
				locks.elements());

		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysColumnsCreate,
				locks.elements());

		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysIndexesCreate,
				locks.elements());

		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysIndexKeysCreate,
				locks.elements());

		// For boot pass 2, SYSUSERS is created from the inline statement rather than the shared
		// constant. Its columns are the six fields that addStdSystemUsersAndRoles fills in, with
		// the primary key on (DatabaseId, UserName).
		if (dbgaMain.getBootPass() != 2)
			ddl.runDynamicSQL(tempSession,
					SystemCatalogConstants.syscatSysUsersCreate,
					locks.elements());
		else {
			ddl.runDynamicSQL(tempSession,
					"CREATE TABLE SYSUSERS(DatabaseId integer not null, UserName varchar(128) not null, UserId integer not null, Password varchar(128) not null, Creation timestamp not null, DefaultPath varchar(900) not null, CONSTRAINT Users_PK primary key(DatabaseId, UserName))",
					locks.elements());
		}

		if (dbgaMain.getBootPass() != 2)
			ddl.runDynamicSQL(tempSession,
					SystemCatalogConstants.syscatSysTablePrivilegesCreate,
					locks.elements());
		else {
			// On boot pass 2, the primary key covers grantor, grantee, privilege type, schema and
			// table. So each distinct grant of one privilege on one table is a separate row.
			ddl.runDynamicSQL(tempSession,
					"CREATE TABLE SYSTABLEPRIVILEGES(GrantorId integer not null, GranteeId integer not null, PrivilegeType char(1) not null, SchemaId integer not null, TableId integer not null, IsGrantable boolean not null, CONSTRAINT TablePrivileges_PK primary key(GrantorId, GranteeId, PrivilegeType, SchemaId, TableId))",
					locks.elements());
		}

		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysTableConstraintsCreate,
				locks.elements());

		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysKeyConstraintColumnsCreate,
				locks.elements());

		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysReferentialConstraintsCreate,
				locks.elements());

		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysCheckConstraintsCreate,
				locks.elements());

		if (dbgaMain.getBootPass() != 2)
			ddl.runDynamicSQL(tempSession,
					SystemCatalogConstants.syscatSysColumnPrivilegesCreate,
					locks.elements());
		else {
			// Same key as the table privileges plus ColumnId, so a privilege granted on two
			// columns of one table gives two rows.
			ddl.runDynamicSQL(tempSession,
					"CREATE TABLE SYSCOLUMNPRIVILEGES(GrantorId integer not null, GranteeId integer not null, PrivilegeType char(1) not null, SchemaId integer not null, TableId integer not null, ColumnId integer not null, IsGrantable boolean not null, CONSTRAINT ColumnPrivileges_PK primary key(GrantorId, GranteeId, PrivilegeType, SchemaId, TableId, ColumnId))",
					locks.elements());
		}

		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysRoutinesCreate,
				locks.elements());

		if (dbgaMain.getBootPass() != 2) {
			ddl.runDynamicSQL(tempSession,
					SystemCatalogConstants.syscatSysRoutinePrivilegesCreate,
					locks.elements());
		} else {
			// Same key pattern as the table privileges, with RoutineId in place of TableId.
			ddl.runDynamicSQL(tempSession,
					"CREATE TABLE SYSROUTINEPRIVILEGES (GrantorId integer not null, GranteeId integer not null, PrivilegeType char(1) not null, SchemaId integer not null, RoutineId integer not null, IsGrantable boolean not null, CONSTRAINT RoutinePrivileges_PK primary key(GrantorId, GranteeId, PrivilegeType, SchemaId, RoutineId))",
					locks.elements());
		}

		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysParametersCreate,
				locks.elements());

		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysTriggersCreate,
				locks.elements());

		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysTriggerColumnsCreate,
				locks.elements());

		// Must exist before bootStrap calls addStdSystemDataTypes, which inserts into this table.
		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysSQLDataTypesCreate,
				locks.elements());

		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysTriggerRoutineDependCreate,
				locks.elements());
		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysConstraintRoutineDependCreate,
				locks.elements());

		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysSQLStatementsCreate,
				locks.elements());

		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysPageSizeMapCreate,
				locks.elements());

		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysViewsCreate, locks.elements());

		ddl.runDynamicSQL(tempSession,
				SystemCatalogConstants.syscatSysViewTablesCreate,
				locks.elements());

		// SYSDATABASES is created only when the boot pass is not 2. SYSROLES, SYSROLEPRIVILEGES
		// and SYSBACKUP are not created: this version's catalog has no system table slot for them
		// (syscatStatic.getSystemTableId knows the system tables 1..29).
		if (dbgaMain.getBootPass() != 2) {
			ddl.runDynamicSQL(tempSession,
					SystemCatalogConstants.syscatSysDatabasesCreate,
					locks.elements());
		}

	}

	/**
	 * Inserts one row per built-in SQL type, all under schema id 4. CHARACTER and VARCHAR take
	 * their length from the page size. The large object and binary types get the length
	 * 2147483647, which is Integer.MAX_VALUE.
	 */
	private static void addStdSystemDataTypes()
			throws dbexcpException {
		// Throws if the property is missing or is not an Integer, because getDbPropInt casts it
		// directly.
		int dwording = getDbPropInt("database.pagesize");

		// Leaves 40 bytes of each page for other uses; for example, a page size of 4096 gives a
		// maximum string length of 4056. A page size of 40 or less would give zero or a negative
		// length.
		int maxStringSize = dwording - 40;

		// One catalog row object is reused for every data type row
		syscatSQLDataTypes sqldatatypes = new syscatSQLDataTypes();
		// Each block sets all five fields before calling insertRow. That matters because the
		// object is reused: a field set in only one block would also be written into every later
		// row.
		sqldatatypes.putSchemaId(4);
		sqldatatypes.putSqlType(1);
		sqldatatypes.putName("CHARACTER");
		sqldatatypes.putLength(maxStringSize);
		sqldatatypes.putScale((short) 0);
		dtDateTime current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();

		sqldatatypes.putSchemaId(4);
		sqldatatypes.putSqlType(2);
		sqldatatypes.putName("NUMERIC");
		sqldatatypes.putLength(38);
		sqldatatypes.putScale((short) 0);
		current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();

		sqldatatypes.putSchemaId(4);
		sqldatatypes.putSqlType(3);
		sqldatatypes.putName("DECIMAL");
		sqldatatypes.putLength(38);
		sqldatatypes.putScale((short) 0);
		current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();

		sqldatatypes.putSchemaId(4);
		sqldatatypes.putSqlType(4);
		sqldatatypes.putName("INTEGER");
		sqldatatypes.putLength(10);
		sqldatatypes.putScale((short) 0);
		current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();

		sqldatatypes.putSchemaId(4);
		sqldatatypes.putSqlType(5);
		sqldatatypes.putName("SMALLINT");
		sqldatatypes.putLength(5);
		sqldatatypes.putScale((short) 0);
		current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();

		sqldatatypes.putSchemaId(4);
		sqldatatypes.putSqlType(6);
		sqldatatypes.putName("FLOAT");
		sqldatatypes.putLength(64);
		sqldatatypes.putScale((short) 0);
		current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();

		sqldatatypes.putSchemaId(4);
		sqldatatypes.putSqlType(7);
		sqldatatypes.putName("REAL");
		sqldatatypes.putLength(32);
		sqldatatypes.putScale((short) 0);
		current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();

		sqldatatypes.putSchemaId(4);
		sqldatatypes.putSqlType(8);
		sqldatatypes.putName("DOUBLE PRECISION");
		sqldatatypes.putLength(64);
		sqldatatypes.putScale((short) 0);
		current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();

		sqldatatypes.putSchemaId(4);
		sqldatatypes.putSqlType(9);
		sqldatatypes.putName("BIGINT");
		sqldatatypes.putLength(19);
		sqldatatypes.putScale((short) 0);
		current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();

		sqldatatypes.putSchemaId(4);
		// VARCHAR shares the CHARACTER length limit, so changing the page size changes both rows
		// the same way.
		sqldatatypes.putSqlType(12);
		sqldatatypes.putName("VARCHAR");
		sqldatatypes.putLength(maxStringSize);
		sqldatatypes.putScale((short) 0);
		current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();

		sqldatatypes.putSchemaId(4);
		sqldatatypes.putSqlType(16);
		sqldatatypes.putName("BOOLEAN");
		sqldatatypes.putLength(1);
		sqldatatypes.putScale((short) 0);
		current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();

		sqldatatypes.putSchemaId(4);
		sqldatatypes.putSqlType(30);
		sqldatatypes.putName("BLOB");
		sqldatatypes.putLength(2147483647);
		sqldatatypes.putScale((short) 0);
		current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();

		sqldatatypes.putSchemaId(4);
		sqldatatypes.putSqlType(40);
		sqldatatypes.putName("CLOB");
		sqldatatypes.putLength(2147483647);
		sqldatatypes.putScale((short) 0);
		current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();

		sqldatatypes.putSchemaId(4);
		sqldatatypes.putSqlType(91);
		sqldatatypes.putName("DATE");
		sqldatatypes.putLength(10);
		sqldatatypes.putScale((short) 0);
		current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();

		sqldatatypes.putSchemaId(4);
		sqldatatypes.putSqlType(92);
		sqldatatypes.putName("TIME");
		sqldatatypes.putLength(15);
		sqldatatypes.putScale((short) 0);
		current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();

		sqldatatypes.putSchemaId(4);
		sqldatatypes.putSqlType(93);
		sqldatatypes.putName("TIMESTAMP");
		sqldatatypes.putLength(26);
		sqldatatypes.putScale((short) 0);
		current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();

		sqldatatypes.putSchemaId(4);
		sqldatatypes.putSqlType(121);
		sqldatatypes.putName("BINARY");
		sqldatatypes.putLength(2147483647);
		sqldatatypes.putScale((short) 0);
		current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();

		sqldatatypes.putSchemaId(4);
		sqldatatypes.putSqlType(122);
		sqldatatypes.putName("VARBINARY");
		sqldatatypes.putLength(2147483647);
		sqldatatypes.putScale((short) 0);
		current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();

		sqldatatypes.putSchemaId(4);
		sqldatatypes.putSqlType(123);
		sqldatatypes.putName("LONGVARBINARY");
		sqldatatypes.putLength(2147483647);
		sqldatatypes.putScale((short) 0);
		current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();

		sqldatatypes.putSchemaId(4);
		sqldatatypes.putSqlType(124);
		sqldatatypes.putName("LONGVARCHAR");
		sqldatatypes.putLength(2147483647);
		sqldatatypes.putScale((short) 0);
		current = new dtDateTime();
		sqldatatypes.putCreation(current.getCurrentTimestamp());
		sqldatatypes.insertRow();
	}

	/**
	 * Thin wrapper over the singleton accessor; callers that discard its result then fetch the
	 * current session through sessionManager directly.
	 */
	private static sessionManager currentSessionManager() {
		return sessionManager.getSessionManager();
	}

	/**
	 * Returns null when the property is absent; otherwise it returns the value's toString, so
	 * properties that are not strings come back as text.
	 */
	private static String getDbPropString(String propName) {
		Object value = dbgaProperties.getProperty(propName);
		return (value == null) ? null : value.toString();
	}

	/**
	 * Unlike getDbPropString, there is no null check. A missing property throws
	 * NullPointerException on unboxing, and a value that is not an Integer throws
	 * ClassCastException.
	 */
	private static int getDbPropInt(String propName) {
		return ((Integer)dbgaProperties.getProperty(propName)).intValue();
	}
}
