package com.taldevex.cdbase;

import com.taldevex.btree.btreeControlPage;
import com.taldevex.btree.btreeIndex;
import com.taldevex.btree.btreeKey;
import com.taldevex.btree.btreeStatic;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.command.commandDDLJDBC;
import com.taldevex.cschema.cschemaCommand;
import com.taldevex.cuser.cuserCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.def.defDatabase;
import com.taldevex.def.defDatabaseName;
import com.taldevex.def.defSchemaName;
import com.taldevex.def.defUserName;
import com.taldevex.dpage.dpagePageZero;
import com.taldevex.dpage.dpagePageZeroFactory;
import com.taldevex.dt.dtDateTime;
import com.taldevex.exclude.excludeList;
import com.taldevex.jdbc.jdbcConstants;
import com.taldevex.file.fileDatabaseFile;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.parse.parseToken;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.startup.startupMain;
import com.taldevex.strxn.strxnCommand;
import com.taldevex.syscat.SystemCatalogConstants;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatDatabases;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatSQLDataTypes;
import com.taldevex.syscat.syscatSQLStatements;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTableConstraints;
import com.taldevex.syscat.syscatTables;
import com.taldevex.syscat.syscatTriggerColumns;
import com.taldevex.syscat.syscatTriggerRoutineDepend;
import com.taldevex.syscat.syscatTriggers;
import com.taldevex.syscat.syscatUsers;
import com.taldevex.table.tableControlPage;
import com.taldevex.table.tableControlPageFactory;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;
import com.taldevex.util.utilConvSyscatTo40;
import com.taldevex.util.utilUpgrade;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walManager;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * Command to create database.
 * 
 */
public class cdbaseCommand extends commandDDL
{
	private defDatabase database;
	private String		databaseName;
	private String		userName;
	private String 		password;
	private boolean		passwordEncrypted = false;
	/* 0: open an existing database, 1: create it if it does not exist,
	 * 2: always recreate it. */
	private int			openMode = 2;
	private boolean     	newDbCreated = false;
  private dbexcpException warning = null;

	/* These static variables remember the Database version read by
	 * rememberDatabaseVersion, so that the upgrade checks can use it. */
	static private int majorVersion = 0;	// Current version major 
	static private int minorVersion = 0;	// Current version minor 

	/**
	 * Default constructor
	 */
	public cdbaseCommand() 	
  { 
    super();
    // databaseName, userName and password stay null here. execute needs setDatabaseName to have
    // been called first.
    database = new defDatabase();
  }

	/**
	 * This constructor is used by the statement tree for parsed statements.
	 */
	public cdbaseCommand(String databaseName, String userName, String password, int open_mode) throws dbexcpException
	{	
    super();

    this.userName = userName;
    this.password = password;
  	this.databaseName = databaseName;

    parseToken dbNameToken = new parseToken();
    dbNameToken.setStringValue(databaseName);

    parseToken locationToken = new parseToken();

    // The location token is left empty; setLocation can replace it before execute.
    database = new defDatabase(new defDatabaseName(dbNameToken), locationToken);

    this.openMode = open_mode;
	}

	/**
	 *	Executes create database command
	 */
   public void execute() throws dbexcpException 
   {
    // Cleared on every run; only the create and recreate paths set it back to true.
    newDbCreated = false;
    
    /* 
     * Forbid database names that start with possible path separators 
     * as we want to make sure that they don't create database outside
     * the current directory where java program is started. 
     */
    {
      final char [] SEPARATORS = {'.', '*', '/', '\\'};
      // An empty name makes charAt throw StringIndexOutOfBoundsException. A null name, as left by
      // the default constructor unless setDatabaseName is called, throws NullPointerException.
      char first_char = databaseName.charAt(0);
      
      for (int i=0; i < SEPARATORS.length; i++)
      {
        if (first_char == SEPARATORS[i])
        {
          throw new dbexcpException(90007, 
                                    new Object[]{databaseName, 
                                                 "\""+SEPARATORS[i]+"\"",
                                                 new String(SEPARATORS)});
        }
      }
    }

    /* prohibit path separators within the database name. */
    if (databaseName.indexOf(File.separatorChar) != -1 ||
        databaseName.indexOf('/') != -1 || 
        databaseName.indexOf('\\') != -1)
    {
      throw new dbexcpException(90009, 
                                databaseName);
    }

    /* only one database can be open at a time, so another name is refused
     * while sessions are open on a database, before any file is made. */
    sessionManager.getSessionManager().verifyMultipleDatabases(databaseName);

    cacheManager _db = getCacheManager();
    
		try
		{
			// Existence check, delete and create all run under the lock on _db. Two commands for
			// the same database object cannot interleave these steps.
			synchronized(_db)
      {     
        /* check to see if the database file (in database.home) is present */
        if (filePrivilegedAccess.exists(fileDatabaseFile.constructDatabaseFile(databaseName)))
        {
          // Any openMode other than 0 or 1 takes the recreate path when the file exists. When the
          // file is missing, only 1 and 2 create it.
          if (openMode != 0 && openMode != 1)
          { /* this the always recreate mode. */
            if (! canDatabaseBeCreated())
            {
              throw new dbexcpException(dbexcpException.dbexcpDatabaseCreationNotAllowed, 
                                        new Object [] {databaseName});
            }

            if (_db.isDatabaseOpen(databaseName))
            {
              throw new dbexcpException(dbexcpException.dbexcpCreateOpenDatabase, 
                                        new Object[] {databaseName});
            }

            // Opened with file locking off, because on success it is closed at once and its files
            // are deleted.
            if (openDatabase(_db, true))
            {
              syscatStatic.validateUserPassword(databaseName, userName, password);
              
              /* If we get here, user and password were valid. If the user is
               * not a system administrator or the database owner then we
               * will throw an exception. */
              if ((!userName.equals("INTERNAL_SYSTEM_ADMINISTRATOR"))
                  && (!userName.equals("PBSYSADMIN")))
              {
                // Reached only for users other than INTERNAL_SYSTEM_ADMINISTRATOR and PBSYSADMIN,
                // matched exactly and case-sensitively.
                String dbOwnerName = syscatStatic.getDatabase(databaseName).getOwnerName();
                
                // An empty owner name lets any user with a valid password recreate the database.
                // upgradeTo4_2 writes exactly that empty owner.
                if ((!dbOwnerName.equals(""))
                    && (!userName.equals(dbOwnerName)))
                {
                  throw new dbexcpException(15088);
                }
              }

              /* When the database is alive close it, 
								so we can recreate the database */
              _db.closeDatabase();
              setWarning(new dbexcpException(1019,
                                             new Object[]{databaseName}));
            }
            else
            {
              setWarning(new dbexcpException(1026,
                                             new Object[]{databaseName}));
            }
            // Recreation goes ahead whether or not the old database could be opened; only the
            // warning differs (1019 against 1026).
            newDbCreated = true;

            /* delete the old files and create new files. */
            recreateDatabase(_db);
          }
          else if (openDatabase(_db, false))
          {
            syscatStatic.validateUserPassword(databaseName, userName, password);
            
            /* in create-if-not-exist mode, warn that the database
             * was already there. */
            if (openMode == 1)
            {
              setWarning(new dbexcpException(1018,
                                             new Object[]{databaseName}));
            }
          }
          else
          {
            // The file exists but cannot be opened. Only create-if-not-exist mode falls through to
            // recreating it; other modes fail with 90008.
            if (openMode != 1)
            {
              throw new dbexcpException(90008,
                                        new Object[]{databaseName});
            }
            /* If we can't open the database in create-if-not-exist mode,
             * throw a warning and continue on to creating the db. */
            setWarning(new dbexcpException(1026,
                                           new Object[]{databaseName}));
            
            newDbCreated = true;
            recreateDatabase(_db);
          }
        }
        else
        { /* database file does not exist */
          if ((openMode == 1) ||
              (openMode == 2))
          { /* create mode, so create the database. */
            if (! canDatabaseBeCreated())
            {
              throw new dbexcpException(dbexcpException.dbexcpDatabaseCreationNotAllowed, 
                                        new Object [] {databaseName});
            }
            
            newDbCreated = true;
            createDatabase(_db);
          }
          else
          {
            // openMode 0 with no file: the boolean result is not checked, so only an exception
            // from openDatabase reaches the caller.
            openDatabase(_db,false);
          }
        } 
      }
		}
		catch(IOException ioe)
		{
			final int DATABASE_IO_PROBLEM = 25419;

			// Only the IOException's message is passed on, not the exception itself.
			throw new dbexcpException(DATABASE_IO_PROBLEM, ioe.getMessage());
		}
	}
  
  public boolean isNewDBCreated()
  {
    return newDbCreated;
  }
  
  public String getUserName()
  {
    return userName;
  }
  public String getPassword()
  {
    return password;
  }
	
	/**
	 * Deletes the database and creates it again.
	 */
	private void recreateDatabase(cacheManager _db) throws dbexcpException
	{
		try 
		{
			// A failed delete is only printed, and creation still goes ahead over whatever files
			// remain.
			_db.deleteDatabase(databaseName);
		} 
		catch(dbexcpException e)
		{ 
			e.printStackTrace(); 
		}
			
		createDatabase(_db);
	}

	private void createDatabase(cacheManager _db) throws dbexcpException
	{
		/*
		 * Create the database files; creation leaves them closed, so open them again.
		 */
		_db.createDatabase(databaseName, true);
		_db.openDatabase(databaseName, true);

		// The catalog steps run on a session in the system schema, where the catalog tables are
		// created; one is added for them when the caller has none.
		boolean newSession = sessionManager.getSessionManager().getCurrentSession() == null;
		if (newSession) sessionManager.getSessionManager().addSession(databaseName)
			.setSchemaName(jdbcConstants.DATABASE_PRODUCT_NAME.toUpperCase());

		/*
		 * Insert the database row and bootstrap the system catalog.
		 */
		initCatalog();

		/*
		 * Create the user and add the schema.
		 */
		createUserAndSchema();
		if (newSession) sessionManager.getSessionManager().deleteSession(false);

		// Signalled only after the files, catalog, user and schema all exist.
		setDbCreateFinished();
	}

	
	private cacheManager getCacheManager()
	{
		return cacheManager.getCacheManager();
	}
	

  private void setWarning(dbexcpException excp) 
  {
    // Holds a single warning; a later call replaces an earlier one.
    warning = excp;
  }
  
  public dbexcpException getWarning()
	{
		return warning;
	}
  
  public void setIsPasswordEnc(boolean isPasswordEnc) {
    passwordEncrypted = isPasswordEnc;
  }

  public int getCommandId()
  {
    return commandConstants.CDBASE;
  }
  
  /**
   * Opens the database, recovering it if needed, and returns the result
   * of the open.
   */
  public boolean openDatabase(cacheManager _db, boolean recreate) throws dbexcpException
  {
    try
    {
      _db.openDatabase(databaseName, false);
      return _db.isDatabaseOpen(databaseName);
    } 
    catch (dbexcpException dbexcp)
    { /* This if block is to close what the failed open left. */
      // Cleanup runs only if the failed open left the database closed, and the same exception
      // is rethrown unchanged.
      if (! _db.isDatabaseOpen(databaseName))
      { /* if the database is not  open, 
         * then close the database. */
        _db.closeDatabase();
      }
      /* after closing, pass the exception. */
      throw dbexcp;
    }
    catch (RuntimeException rte)
    {
      if (! _db.isDatabaseOpen(databaseName))
      { /* if the database is not  open, 
         * then close the database. */
        _db.closeDatabase();
      }
      
      throw rte;
    }
  }
  
  /**
   * Ends the database creation: everything created is forced to disk with a checkpoint.
   */
  public void setDbCreateFinished() throws dbexcpException
  {
    getCacheManager().writeAllBuffersAndCheckpoint();
  }

  /**
   * A database can be created only when the parsers and commands the creation runs are not
   * excluded.
   */
  private static boolean canDatabaseBeCreated()
  {
    excludeList excluded = excludeList.getExcludeList();
    return !(excluded.isClassExcluded("parseDDLfactoryEntries")
             || excluded.isClassExcluded("parseDMLfactoryEntries")
             || excluded.isClassExcluded("ctableCommand")
             || excluded.isClassExcluded("insertCommand"));
  }

	/**
	 *	Accessor method for database name.
	 * @return database name.
	 */
	public String getDatabaseName()
	{
		return databaseName;
	}

	public void setDatabaseName(defDatabaseName name)
	{
		database.setDatabaseName(name);
		// Keeps the defDatabase and the plain name string in step; execute and the create path
		// read the string.
		this.databaseName = name.getDatabaseName().getStringValue();
	}
	
	public void setLocation(parseToken location)
	{
		database.setLocation(location);
	}
  
  // ----------------------------------------------------------------------------------------
  // The following code is used as part of upgrade.  Given an existing PointBase database,
  // this command checks the database version.	If the existing database needs to be upgraded
  // based on the current version of PointBase, it will fix the old database to be compatible
  // with the current version.
  // ----------------------------------------------------------------------------------------
  
  public static void rememberDatabaseVersion(String DBName) throws dbexcpException 
  { 
    // Fills the static version fields for every *_Needed check that compares versions. Until this
    // runs they are 0.0, and each of those checks returns true. The fields are shared by all
    // databases in the JVM, so the last call wins. This version's SYSDATABASES row holds no
    // version: a database this engine opens (the row must exist) has its catalog version.
    syscatStatic.getDatabase(DBName.toUpperCase());
    majorVersion = jdbcConstants.majorVersion;
    minorVersion = jdbcConstants.minorVersion;

    /* Refuse databases whose version is newer than 5.7. */
    if (5 < majorVersion || (5 == majorVersion && 7 < minorVersion))
    { throw new dbexcpException(2028, 
				new Object[] { "5.7", majorVersion + "." + minorVersion } ); }
  }

  // ----------------------------------------------------------------------------------------
  // This section contains the upgrade code for the 3.x to 4.0 upgrade.
  // ----------------------------------------------------------------------------------------

  /**
   * Upgrades the catalog of a database of the old layout (SYSTABLES under another table id) as
   * upgradeTo4_0 does.
   */
  public static void upgradeCatalog(String DBName) throws dbexcpException
  {
    upgradeTo4_0(DBName);
  }

  /**
   * Converts the view catalog tables of a 4.0 database as upgradeTo4_1 does.
   */
  public static void convertViewTables(String DBName) throws dbexcpException
  {
    upgradeTo4_1(DBName);
  }

  /** This method checks if the database must be upgraded to 4.0.
   */
  public static boolean upgradeTo4_0_Needed() throws dbexcpException 
  { 
    // The old layout has SYSTABLES under another table id.
    syscatTables table_info=syscatStatic.getTable("POINTBASE", 
												"SYSTABLES");
    int table_id = table_info.getTableId();

    // Returns true whenever SYSTABLES does not have table id 2.
    return (table_id != 2);		
  }
     
  /** 
	 *  This upgrades the DB from v3.x to v4.0. 
   */
  public static void upgradeTo4_0(String DBName) throws dbexcpException
  {

    utilUpgrade upgrade = new utilUpgrade(DBName);
    upgrade.start();

    session system_session = null;

    system_session = sessionManager.getSessionManager().getCurrentSession();

    // User index keys are copied out before the catalog tables, SYSINDEXKEYS included, are
    // dropped.
    createTempIndexKeysTable(system_session);
    dropSystemTables(system_session);

    //----------------------------------------------------------------------------------------
    // Bootstrap again to recreate the System Catalog.	
    //----------------------------------------------------------------------------------------

    dbgaMain.setBootPass(2);
    // Boot pass 2 is set before bootStrap rebuilds the dropped catalog tables.
    startupMain.bootStrap();

    // -------------------------------------------------------------------------------------
    // Now restore sysIndexKeys from temp table.		
    // -------------------------------------------------------------------------------------

    system_session = sessionManager.getSessionManager().getCurrentSession();
    // The session is fetched again after bootStrap. The saved keys go into the rebuilt
    // SYSINDEXKEYS, and then the temp table is dropped.
    restoreIndexKeys(system_session);
    
    //-------------------------------------------------------------------------------------	
    // Convert the catalog contents to the 4.0 layout.
    //-------------------------------------------------------------------------------------
    utilConvSyscatTo40.convSyscatTo40();    
    upgrade.end();
  }
  
	// ----------------------------------------------------------------------------------------
	//	This section contains the upgrade code for the 4.0 to 4.1 upgrade.
	// ----------------------------------------------------------------------------------------
	
	public static boolean upgradeTo4_1_Needed() throws dbexcpException
	{
		// An "ISINSERTABLE" column in the views catalog marks the old layout.
		if (syscatStatic.getColumnId(27, "ISINSERTABLE") != -1) return true;
		else return false;
	}
		
	public static void upgradeTo4_1(String DBName) throws dbexcpException	
	{
		utilUpgrade upgrade = new utilUpgrade(DBName);
		upgrade.start();

		session system_session = sessionManager.getSessionManager().getCurrentSession();

    dbgaMain.setBootPass(2);

		// Just delete the old SYSVIEWS and SYSVIEWTABLES and create them again

		collxnVector parms = new collxnVector();
		commandDDLJDBC execute = new commandDDLJDBC();
		// Existing rows of SYSVIEWTABLES and SYSVIEWS are not copied, so the recreated tables
		// start empty.
		execute.runDynamicSQL(system_session, "DROP TABLE SYSVIEWTABLES", parms.elements());
		execute.runDynamicSQL(system_session, "DROP TABLE SYSVIEWS", parms.elements());
		execute.runDynamicSQL(system_session, SystemCatalogConstants.syscatSysViewsCreate, parms.elements());
		execute.runDynamicSQL(system_session, SystemCatalogConstants.syscatSysViewTablesCreate, parms.elements());

    dbgaMain.clrBootPass();

		upgrade.end();
		
	}
	
	
  // ----------------------------------------------------------------------------------------
  // This section contains the upgrade code for the 4.1 to 4.2 upgrade.
  // ----------------------------------------------------------------------------------------
  
  public static boolean upgradeTo4_2_Needed() throws dbexcpException
  {
    // First check the version
    if (majorVersion > 4 || (majorVersion == 4 && minorVersion >= 2)) return false;
    
    // Then check the id of the PUBLIC schema
    syscatSchemata schemas = new syscatSchemata();
    schemas.putSchemaName("PUBLIC");
    // This is reached only below version 4.2. It returns true only if a PUBLIC schema row exists
    // with id 5.
    if (schemas.selectRow(1) && schemas.getSchemaId() == 5) return true;

    return false;
  }
  
  public static void upgradeTo4_2(String DBName) throws dbexcpException  
  {
    // Define Command Constants.
    final String createUsersTemp = "CREATE TABLE SYSUSERS_ZZTEMP (UserName varchar(128) not null, UserId integer not null not null, Password varchar(128) not null, Creation timestamp not null, DefaultPath varchar(900) not null) ";
    final String copyUsersToTemp = "INSERT INTO SYSUSERS_ZZTEMP SELECT UserName, UserId, Password, Creation, DefaultPath FROM SYSUSERS";
    final String deleteUsers = "DELETE FROM SYSUSERS";
    // The rebuilt SYSUSERS takes a sixth value, written as an empty string. PUBLIC and both
    // internal administrator names are left out of the copy.
    final String insertUsersFromTemp = "INSERT INTO SYSUSERS SELECT UserName, UserId, Password, Creation, DefaultPath, '' FROM SYSUSERS_ZZTEMP WHERE UserName <> 'PUBLIC' AND UserName <> 'INTERNAL_SYSTEM_ADMINISTRATOR_24917' AND UserName <> 'INTERNAL_SYSTEM_ADMINISTRATOR' ";
    final String dropUsersTemp = "DROP TABLE SYSUSERS_ZZTEMP ";

    final String createTablePrivTemp = "CREATE TABLE SYSTABLEPRIVILEGES_ZZTEMP (SchemaId integer not null, TableId integer not null, PrivilegeType char(1) not null, GranteeId integer not null, GrantorId integer not null, IsGrantable boolean not null) ";
    final String copyTablePrivToTemp = "INSERT INTO SYSTABLEPRIVILEGES_ZZTEMP SELECT SchemaId, TableId, PrivilegeType, GranteeId, GrantorId, IsGrantable FROM SYSTABLEPRIVILEGES";
    final String deleteTablePriv = "DELETE FROM SYSTABLEPRIVILEGES";
    // SELECT * copies by position, so the recreated table must have exactly the temp table's
    // columns in the same order. The same holds for the column and routine privilege copies.
    final String insertTablePrivFromTemp = "INSERT INTO SYSTABLEPRIVILEGES SELECT * FROM SYSTABLEPRIVILEGES_ZZTEMP ";
    final String dropTablePrivTemp = "DROP TABLE SYSTABLEPRIVILEGES_ZZTEMP ";

    final String createColPrivTemp = "CREATE TABLE SYSCOLUMNPRIVILEGES_ZZTEMP (SchemaId integer not null, TableId integer not null, ColumnId integer not null, PrivilegeType char(1) not null, GranteeId integer not null, GrantorId integer not null, IsGrantable boolean not null) ";
    final String copyColPrivToTemp = "INSERT INTO SYSCOLUMNPRIVILEGES_ZZTEMP SELECT SchemaId, TableId, ColumnId, PrivilegeType, GranteeId, GrantorId, IsGrantable FROM SYSCOLUMNPRIVILEGES";
    final String deleteColPriv = "DELETE FROM SYSCOLUMNPRIVILEGES";
    final String insertColPrivFromTemp = "INSERT INTO SYSCOLUMNPRIVILEGES SELECT * FROM SYSCOLUMNPRIVILEGES_ZZTEMP ";
    final String dropColPrivTemp = "DROP TABLE SYSCOLUMNPRIVILEGES_ZZTEMP ";

    final String createRoutinePrivTemp = "CREATE TABLE SYSROUTINEPRIVILEGES_ZZTEMP (SchemaId integer not null, RoutineId integer not null, PrivilegeType char(1) not null, GranteeId integer not null, GrantorId integer not null, IsGrantable boolean not null) ";
    final String copyRoutinePrivToTemp = "INSERT INTO SYSROUTINEPRIVILEGES_ZZTEMP SELECT SchemaId, RoutineId, PrivilegeType, GranteeId, GrantorId, IsGrantable FROM SYSROUTINEPRIVILEGES";
    final String deleteRoutinePriv = "DELETE FROM SYSROUTINEPRIVILEGES";
    final String insertRoutinePrivFromTemp = "INSERT INTO SYSROUTINEPRIVILEGES SELECT * FROM SYSROUTINEPRIVILEGES_ZZTEMP ";
    final String dropRoutinePrivTemp = "DROP TABLE SYSROUTINEPRIVILEGES_ZZTEMP ";

    utilUpgrade upgrade = new utilUpgrade(DBName);
    upgrade.start();

    session system_session = sessionManager.getSessionManager().getCurrentSession();
    collxnVector parms = new collxnVector();
    commandDDLJDBC execute = new commandDDLJDBC();

    // Remove the DEMO row from SYSDATABASES
    syscatDatabases demoDb = new syscatDatabases();
    demoDb.putDatabaseName("DEMO");
    // The DEMO row is deleted only if it exists.
    if (demoDb.selectRow(1)) demoDb.deleteRow(1);

    // Re-init our row in SYSDATABASES.
    syscatDatabases dbinfo = syscatStatic.getDatabase(DBName);
    dbinfo.putDatabaseId(Math.abs((new java.util.Random()).nextInt())); // Overwrite the database ID for 4.2
    // Together with the new random id, this clears the owner. The owner check in execute then
    // accepts any valid user.
    dbinfo.putOwnerName(""); // Overwrite the database owner
    dbinfo.updateRow();

    // Create temporary tables for SYSUSERS, SYSTABLEPRIVILEGES, SYSCOLUMNPRIVILEGES and
    // SYSROUTINEPRIVILEGES so their rows survive the recreation of the catalog tables.
    execute.runDynamicSQL(system_session, createUsersTemp, parms.elements());
    execute.runDynamicSQL(system_session, createTablePrivTemp, parms.elements());
    execute.runDynamicSQL(system_session, createColPrivTemp, parms.elements());
    execute.runDynamicSQL(system_session, createRoutinePrivTemp, parms.elements());

    // Set only after the four temp tables exist, and held until clrBootPass below across every
    // catalog drop and create.
    dbgaMain.setBootPass(2);
    execute.runDynamicSQL(system_session, SystemCatalogConstants.syscatSysDatabasesCreate, parms.elements());

    // Drop and recreate SYSUSERS.  PUBLIC and the internal administrators are not copied back.
    execute.runDynamicSQL(system_session, copyUsersToTemp, parms.elements());
    // From here until insertUsersFromTemp, the user rows exist only in SYSUSERS_ZZTEMP.
    execute.runDynamicSQL(system_session, deleteUsers, parms.elements());
    execute.runDynamicSQL(system_session, "DROP TABLE SYSUSERS", parms.elements());
    execute.runDynamicSQL(system_session, SystemCatalogConstants.syscatSysUsersCreate, parms.elements());
    execute.runDynamicSQL(system_session, insertUsersFromTemp, parms.elements());
    
	   // Make sure the database isn't violating a usage for one of the names we're going to add
        syscatUsers u = new syscatUsers();
        // Checked after the old users are copied back. A database with a user already named
        // PBSYSADMIN, PBPUBLIC, PBDBA or READALL stops with 15096 before the standard users and
        // roles are added.
        u.putUserName("PBSYSADMIN");
        if( u.selectRow(1) ) throw new dbexcpException(15096);
        u.putUserName("PBPUBLIC");
        if( u.selectRow(1) ) throw new dbexcpException(15096);
        u.putUserName("PBDBA");
        if( u.selectRow(1) ) throw new dbexcpException(15096);
        u.putUserName("READALL");
        if( u.selectRow(1) ) throw new dbexcpException(15096);
                      
    createRolesCatalogTables();
    startupMain.addStdSystemUsersAndRoles();
    
    // The user temp table is dropped only after the standard users and roles are in place.
    execute.runDynamicSQL(system_session, dropUsersTemp, parms.elements());
    
      
    // Create the new tables to track Roles and re-populate the privilege tables.

    // SYSROLES AND SYSROLEPRIVILEGES

    execute.runDynamicSQL(system_session, SystemCatalogConstants.syscatSysRolesCreate, parms.elements());
    execute.runDynamicSQL(system_session, SystemCatalogConstants.syscatSysRolePrivilegesCreate, parms.elements());

    // SYSTABLEPRIVILEGES
    execute.runDynamicSQL(system_session, copyTablePrivToTemp, parms.elements());
    execute.runDynamicSQL(system_session, deleteTablePriv, parms.elements());
    // The same pattern applies to each privilege table: copy out, delete, drop, recreate, copy
    // back, drop the temp table.
    execute.runDynamicSQL(system_session, "DROP TABLE SYSTABLEPRIVILEGES", parms.elements());
    execute.runDynamicSQL(system_session, SystemCatalogConstants.syscatSysTablePrivilegesCreate, parms.elements());
    execute.runDynamicSQL(system_session, insertTablePrivFromTemp, parms.elements());
    execute.runDynamicSQL(system_session, dropTablePrivTemp, parms.elements());

    // SYSCOLUMNPRIVILEGES
    execute.runDynamicSQL(system_session, copyColPrivToTemp, parms.elements());
    execute.runDynamicSQL(system_session, deleteColPriv, parms.elements());
    execute.runDynamicSQL(system_session, "DROP TABLE SYSCOLUMNPRIVILEGES", parms.elements());
    execute.runDynamicSQL(system_session, SystemCatalogConstants.syscatSysColumnPrivilegesCreate, parms.elements());
    execute.runDynamicSQL(system_session, insertColPrivFromTemp, parms.elements());
    execute.runDynamicSQL(system_session, dropColPrivTemp, parms.elements());

    // SYSROUTINEPRIVILEGES
    execute.runDynamicSQL(system_session, copyRoutinePrivToTemp, parms.elements());
    execute.runDynamicSQL(system_session, deleteRoutinePriv, parms.elements());
    execute.runDynamicSQL(system_session, "DROP TABLE SYSROUTINEPRIVILEGES", parms.elements());
    execute.runDynamicSQL(system_session, SystemCatalogConstants.syscatSysRoutinePrivilegesCreate, parms.elements());
    execute.runDynamicSQL(system_session, insertRoutinePrivFromTemp, parms.elements());
    execute.runDynamicSQL(system_session, dropRoutinePrivTemp, parms.elements());
    
    dbgaMain.clrBootPass();
    
    // ----------------------------------------------------------------------------------------
    // Recompute the key statistics of the system catalog indexes.
    // ----------------------------------------------------------------------------------------

    rebuildSystemIndexStats();

    //---------------------------------------------------------------------------------
    // Recreate the PUBLIC schema.
    syscatSchemata public_schema = new syscatSchemata();
    public_schema.putSchemaName("PUBLIC");
    // The old PUBLIC row is deleted before the standard PBPUBLIC schema is added.
    public_schema.deleteRow(1);
    startupMain.addStdPbpublicSchema();

    // ----------------------------------------------------------------------------------------
    // Call upgradeTo4_3 so we can arrive to the new version.
    // ----------------------------------------------------------------------------------------
            
    upgradeTo4_3(DBName, upgrade);
              				
    upgrade.end();
  }

  // ----------------------------------------------------------------------------------------
  // This section contains the upgrade code for the 4.2 to 4.3 upgrade.
  // ----------------------------------------------------------------------------------------
                  
  public static boolean upgradeTo4_3_Needed() throws dbexcpException
  {
    // For 4.2, the major version number was not stored.
    return syscatStatic.getColumnId(24, "MAJORVERSION") == -1;
  }
  
  /**
   * A null ut means this call owns the utilUpgrade: it starts and ends it and adds the four
   * version columns. When upgradeTo4_2 passes its own utilUpgrade, start, end and the column
   * inserts are skipped, and only the trigger catalog is rebuilt and the versions written.
   */
  public static void upgradeTo4_3(String DBName, utilUpgrade ut) throws dbexcpException 
  {
    utilUpgrade upgrade=null;
    if (ut == null) upgrade = new utilUpgrade(DBName); else upgrade=ut;

    // Runs before upgrade.start, so a non-empty trigger catalog stops a standalone 4.3 upgrade
    // before anything has started.
    checkTriggerTablesEmpty();
    
    // Recreate the trigger catalog tables.
    
    if (ut == null) upgrade.start();
    recreateTriggerCatalog();
    
    if (ut == null) {

    // Add new columns to hold major/minor version into sysdatabases.
    
    int ownerId = 24;
    int type=4;
    short precision=10;
    short scale=0;
    byte isnullable=0;
    String defaultValue="NULL";

    new syscatColumns(ownerId, "CREATIONMAJORVERSION", 5, 5, type, precision, scale, isnullable, defaultValue).insertRow();
   
    new syscatColumns(ownerId, "CREATIONMINORVERSION", 6, 6, type, precision, scale, isnullable, defaultValue).insertRow();

    // The catalog row for MAJORVERSION is what upgradeTo4_3_Needed looks up, so once it is
    // inserted that check returns false.
    new syscatColumns(ownerId, "MAJORVERSION", 7, 7, type, precision, scale, isnullable, defaultValue).insertRow();
    
    new syscatColumns(ownerId, "MINORVERSION", 8, 8, type, precision, scale, isnullable, defaultValue).insertRow();
       
 }
   
   
   // Insert current major/minor into existing system tables.
   setDatabaseVersion(DBName, 4, 3);
   // A database upgraded through 4.3 would record 4.3 as its creation version; this version's
   // SYSDATABASES row has no field for it.
    
   if (ut == null) upgrade.end();

  }


  // ----------------------------------------------------------------------------------------
  // This section contains the upgrade code for the 4.3 to 4.4 upgrade.
  // ----------------------------------------------------------------------------------------
                    
  public static boolean upgradeTo4_4_Needed() throws dbexcpException
  {
    // Needed when the database version is below 4.4.
    if (majorVersion > 4 || (majorVersion == 4 && minorVersion >= 4)) return false;
    return true;
  }
  
  public static void upgradeTo4_4(String DBName) throws dbexcpException 
  {
    utilUpgrade upgrade = new utilUpgrade(DBName);
    upgrade.start();

    // The column row is inserted directly into the catalog, so existing data pages are not
    // rewritten.
    new syscatColumns(2, "COMMITBEHAVIOR", 13, 13, 5, 5, 0, (byte) 0, "0").insertRow();

      
    // Add the REENTRANT column.

    new syscatColumns(14, "REENTRANT", 14, 14, 16, 1, 0, (byte) 0, "NULL").insertRow();
    
    // Upgrade the control page of every base table.
    collxnIEnumerator enuman = new syscatTables().selectRowArray(0).elements();
    cacheManager cacheMgr = cacheManager.getCacheManager();
    tableControlPageFactory tablecfactory = new tableControlPageFactory();
    tableControlPage controlPage = null;
    while (enuman.hasMoreElements())
    {    
      	syscatTables table = (syscatTables) enuman.nextElement();
        // Only rows with org type 1 and a non-zero first page are read. Page 0 is never fetched as
        // a control page.
        if ( table.getTableOrgType() == 1 && table.getFirstPage() != 0)
        {
      		controlPage = (tableControlPage) cacheMgr.getPage(table.getFirstPage(),tablecfactory);
			upgradeFrom43To44(controlPage);
			// Each control page is released before the next table is read.
			controlPage.releasePage();
        }
    }

    // Insert current major/minor into existing system tables.
    final int CURRENT_MAJOR_VERSION=4;
    final int CURRENT_MINOR_VERSION=4;
    setDatabaseVersion(DBName, CURRENT_MAJOR_VERSION, CURRENT_MINOR_VERSION);
    
    
    upgrade.end();
  }

  // ----------------------------------------------------------------------------------------
  // This section contains the upgrade code for the 4.4 to 4.5 upgrade.
  // ----------------------------------------------------------------------------------------
                      
  public static boolean upgradeTo4_5_Needed() throws dbexcpException
  {
    // Needed when the database version is below 4.5.
    if (majorVersion > 4 || (majorVersion == 4 && minorVersion >= 5)) return false;
    return true;
  }
  
  public static void upgradeTo4_5(String DBName) throws dbexcpException 
  {
      
    utilUpgrade upgrade = new utilUpgrade(DBName);
    upgrade.start();

    // Insert current major/minor into existing system tables.
    final int CURRENT_MAJOR_VERSION=4;
    final int CURRENT_MINOR_VERSION=5;
    setDatabaseVersion(DBName, CURRENT_MAJOR_VERSION, CURRENT_MINOR_VERSION);
    
    
    upgrade.end();
  }

  // ----------------------------------------------------------------------------------------
  // This section contains the upgrade code for the 4.5 to 4.6 upgrade.
  // ----------------------------------------------------------------------------------------
                          
  public static boolean upgradeTo4_6_Needed() throws dbexcpException
  {
    // Needed when the database version is below 4.6.
    if (majorVersion > 4 || (majorVersion == 4 && minorVersion >= 6)) return false;
    return true;
  }
  
  public static void upgradeTo4_6(String DBName) throws dbexcpException 
  {
      
    utilUpgrade upgrade = new utilUpgrade(DBName);
    upgrade.start();

    //---------------------------------------------------------------------------------
    // Manually go through all the constraints in SYSTABLECONSTRAINTS setting the
    // "isInitiallyDeferred" bit to false.
    //---------------------------------------------------------------------------------

      collxnIEnumerator enuman = new syscatTableConstraints().selectRowArray(0).elements();
           
      while (enuman.hasMoreElements())
      {
          syscatTableConstraints tableConstraint = (syscatTableConstraints) enuman.nextElement();
	  // Every constraint row is rewritten, with no filter.
	  tableConstraint.putIsInitiallyDeferred((byte) 0);
	  tableConstraint.updateRow();
      }

    // Insert current major/minor into existing system tables.
    final int CURRENT_MAJOR_VERSION=4;
    final int CURRENT_MINOR_VERSION=6;
    setDatabaseVersion(DBName, CURRENT_MAJOR_VERSION, CURRENT_MINOR_VERSION);
    
    
    upgrade.end();
  }

  // ----------------------------------------------------------------------------------------
  // This section contains the upgrade code for the 4.6 to 4.7 upgrade.
  // ----------------------------------------------------------------------------------------
                          
  public static boolean upgradeTo4_7_Needed() throws dbexcpException
  {
    // Needed when the database version is below 4.7.
    if (majorVersion > 4 || (majorVersion == 4 && minorVersion >= 7)) return false;
    return true;
  }
  
  public static void upgradeTo4_7(String DBName) throws dbexcpException 
  {
      
    utilUpgrade upgrade = new utilUpgrade(DBName);
    upgrade.start();

    //---------------------------------------------------------------------------------
    // Set every base table to be a replication publication.
    //---------------------------------------------------------------------------------

      collxnIEnumerator enuman = new syscatTables().selectRowArray(0).elements();
           
      while (enuman.hasMoreElements())
      {
          syscatTables table = (syscatTables) enuman.nextElement();
	  // Only org type 1 rows are changed; others keep their replication status.
	  if (table.getTableOrgType() == 1)
	  {
	    table.putReplicationStatus((byte) 1);
	    table.updateRow();
	  }
      }

    // Insert current major/minor into existing system tables.
    final int CURRENT_MAJOR_VERSION=4;
    final int CURRENT_MINOR_VERSION=7;
    setDatabaseVersion(DBName, CURRENT_MAJOR_VERSION, CURRENT_MINOR_VERSION);
    
    
    upgrade.end();
  }

  // ----------------------------------------------------------------------------------------
  // This section contains the upgrade code for the 4.7 to 4.8 upgrade.
  // ----------------------------------------------------------------------------------------
                            
  public static boolean upgradeTo4_8_Needed() throws dbexcpException
  {
    // Needed when the database version is below 4.8.
    if (majorVersion > 4 || (majorVersion == 4 && minorVersion >= 8)) return false;
    return true;
  }
  
  public static void upgradeTo4_8(String DBName) throws dbexcpException 
  {
      
    utilUpgrade upgrade = new utilUpgrade(DBName);
    upgrade.start();

    syscatSQLDataTypes dt=new syscatSQLDataTypes();

    /* Update length in sysSQLDataTypes */
    dt.putSchemaId(4);
    dt.putSqlType(30);
    dt.selectRow(2);
    dt.putLength(Integer.MAX_VALUE);
    dt.updateRow();

    dt.putSchemaId(4);
    dt.putSqlType(40);
    dt.selectRow(2);
    dt.putLength(Integer.MAX_VALUE);
    dt.updateRow();

    /* Add four new datatypes to sysSQLDataTypes */
    dt.putSchemaId(4);
    dt.putSqlType(121);
    // Each new type is inserted only if no row exists for schema 4 and that SQL type, so a rerun
    // adds no duplicates.
    if (!dt.selectRow(2))
    {
      dt.putName("BINARY");
      dt.putLength(Integer.MAX_VALUE);
      dt.putScale((short) 0);
      dt.putCreation(new dtDateTime().getCurrentTimestamp());
      dt.insertRow();
    }

    dt.putSchemaId(4);
    dt.putSqlType(122);
    if (!dt.selectRow(2))
    {
      dt.putName("VARBINARY");
      dt.putLength(Integer.MAX_VALUE);
      dt.putScale((short) 0);
      dt.putCreation(new dtDateTime().getCurrentTimestamp());
      dt.insertRow();
    }

    dt.putSchemaId(4);
    dt.putSqlType(123);
    if (!dt.selectRow(2))
    {
      dt.putName("LONGVARBINARY");
      dt.putLength(Integer.MAX_VALUE);
      dt.putScale((short) 0);
      dt.putCreation(new dtDateTime().getCurrentTimestamp());
      dt.insertRow();
    }

    dt.putSchemaId(4);
    dt.putSqlType(124);
    if (!dt.selectRow(2))
    {
      dt.putName("LONGVARCHAR");
      dt.putLength(Integer.MAX_VALUE);
      dt.putScale((short) 0);
      dt.putCreation(new dtDateTime().getCurrentTimestamp());
      dt.insertRow();
    }

    /* add new backup catalog tables */
    try
    {
      dbgaMain.setBootPass(2);
      commandDDLJDBC execute = new commandDDLJDBC();
      collxnVector parms = new collxnVector();
      session sys_session = sessionManager.getSessionManager().getCurrentSession();
      createBackupCatalogTables();
      execute.runDynamicSQL(sys_session, 
        SystemCatalogConstants.syscatSysBackupCreate, parms.elements());
    }
    finally
    {
      // The boot pass is cleared even if creating the backup tables throws.
      dbgaMain.clrBootPass();
    }

    // Insert current major/minor into existing system tables.
    final int CURRENT_MAJOR_VERSION=4;
    final int CURRENT_MINOR_VERSION=8;
    setDatabaseVersion(DBName, CURRENT_MAJOR_VERSION, CURRENT_MINOR_VERSION);
    
    
    upgrade.end();
  }

  // ----------------------------------------------------------------------------------------
  // This section contains the upgrade code for the 4.8 to 5.0 upgrade.
  // ----------------------------------------------------------------------------------------

  /** This method checks if the database must be upgraded to this version
     based on db_version.
   */
  public static boolean upgradeTo5_0_Needed() throws dbexcpException 
  { 
    // Needed when the database version is below 5.0.
    if (majorVersion > 5 || (majorVersion == 5 && minorVersion >= 0)) return false;		
    return true;
  }
     
  /** 
   *  This upgrades the DB from v4.8 to v5.0. 
   */
  public static void upgradeTo5_0(String DBName) throws dbexcpException
  {
    utilUpgrade upgrade = new utilUpgrade(DBName);
    upgrade.start();

    // Insert current major/minor into existing system tables.
    final int CURRENT_MAJOR_VERSION=5;
    final int CURRENT_MINOR_VERSION=0;
    setDatabaseVersion(DBName, CURRENT_MAJOR_VERSION, CURRENT_MINOR_VERSION);
    
    upgrade.end();
  }
  
 /** This method checks if the database must be upgraded to this version
       based on db_version.
   */
    public static boolean upgradeTo5_1_Needed() throws dbexcpException 
    { 
      // Needed when the database version is below 5.1.
      if (majorVersion > 5 || (majorVersion == 5 && minorVersion >= 1)) return false;		
      return true;
    }
       
    /** 
     *  This upgrades the DB from v5.0 to v5.1. 
     */
    public static void upgradeTo5_1(String DBName) throws dbexcpException
    {
      utilUpgrade upgrade = new utilUpgrade(DBName);
      upgrade.start();
        
      //-----------------------------------------------------------------
      // Record the number of the last log file written before 5.1
      // in the wal manager, which does not keep it (nor does this version's page zero).
      //-----------------------------------------------------------------
        
      cacheManager db = cacheManager.getCacheManager();
      walLSN lastlsn = walManager.getWalManager().getLastLSN();
        
      final int defaultFileNumber;
      	
      // With no last LSN in memory, the number is taken from the last LSN on disk.
      if(null == lastlsn)
      { 
      	//-------------------------------------------------------
      	// no last LSN in memory, use the last one on disk.
      	//-------------------------------------------------------
      	defaultFileNumber = walManager.getWalManager().getLastLSNOnDisk().getFileNumber();
      }
      else
      { defaultFileNumber = lastlsn.getFileNumber(); }
	        
      //-----------------------------------------------------------------
      // update walManager's in memory copy.
      //-----------------------------------------------------------------
      walManager.getWalManager().setLastPre51LogFileNum(defaultFileNumber);
                
      /* switch log file to create a log file beyond LastPre51logFileNum. */
      walManager.getWalManager().switchLogFile();
      
      /* start a checkpoint after switching. */
	db.writeAllBuffersAndCheckpoint();
      
      // Insert current major/minor into existing system tables.
      final int CURRENT_MAJOR_VERSION=5;
      final int CURRENT_MINOR_VERSION=1;
      setDatabaseVersion(DBName, CURRENT_MAJOR_VERSION, CURRENT_MINOR_VERSION);
      
      upgrade.end();
    }       
         /** This method checks if the database must be upgraded to this version
           based on db_version.
         */
           public static boolean upgradeTo5_2_Needed() throws dbexcpException 
           { 
             // Needed when the database version is below 5.2.
             if (majorVersion > 5 || (majorVersion == 5 && minorVersion >= 2)) return false;		
             return true;
           }
              
           /** 
            *  This upgrades the DB from v5.1 to v5.2 
            */
           public static void upgradeTo5_2(String DBName) throws dbexcpException
           {
             utilUpgrade upgrade = new utilUpgrade(DBName);
             upgrade.start();

	       // Add new columns to hold Statistics.
    
	       int ownerId = 3;
	       int type = 4;
	       short precision = 10;
	       short scale = 0;
	       byte isnullable = 0;
	       String defaultValue = "0";
	       int checkId = 0;
	       String tabName = "";

	       // Positions 9 to 11 are added to owner 3 in order. scale, isnullable and checkId carry
	       // over unchanged to the two later columns.
	       new syscatColumns(ownerId, "UEC", 9, 9, type, precision, scale, isnullable, defaultValue).insertRow();
	   
	       type = 12;
	       precision = 64;
	       defaultValue = "";
	       new syscatColumns(ownerId, "LOWVALUE", 10, 10, type, precision, scale, isnullable, defaultValue).insertRow();

	       type = 12;
	       precision = 64;
	       defaultValue = "";
	       new syscatColumns(ownerId, "HIGHVALUE", 11, 11, type, precision, scale, isnullable, defaultValue).insertRow();

	      // Insert current major/minor into existing system tables.
	      final int CURRENT_MAJOR_VERSION = 5;
	      final int CURRENT_MINOR_VERSION = 2;
	       
	      setDatabaseVersion(DBName, CURRENT_MAJOR_VERSION, CURRENT_MINOR_VERSION);
                 
              /* This is here so that upgrade needed will not ask for this
               * change again and again and again and again and ... */
	      
              upgrade.end();
           }
         
 /** This method checks if the database must be upgraded to this version
       based on db_version.
   */
    public static boolean upgradeTo5_3_Needed() throws dbexcpException 
    { 
      // Needed when the database version is below 5.3.
      if (majorVersion > 5 || (majorVersion == 5 && minorVersion >= 3)) return false;		
      return true;
    }
       
    /** 
     *  This upgrades the DB from v5.2 to v5.3
     */
    public static void upgradeTo5_3(String DBName) throws dbexcpException
    {
      utilUpgrade upgrade = new utilUpgrade(DBName);
      upgrade.start();
  
	// Insert current major/minor into existing system tables.
	final int CURRENT_MAJOR_VERSION=5;
	final int CURRENT_MINOR_VERSION=3;
	setDatabaseVersion(DBName, CURRENT_MAJOR_VERSION, CURRENT_MINOR_VERSION);
        
       /* This is here so that upgrade needed will not ask for this
        * change again and again and again and again and ... */
        
      upgrade.end();
    }
/** This method checks if the database must be upgraded to this version
based on db_version.
 */
  public static boolean upgradeTo5_4_Needed() throws dbexcpException 
  { 
    // Needed when the database version is below 5.4.
    if (majorVersion > 5 || (majorVersion == 5 && minorVersion >= 4)) return false;		
    return true;
  }
     
/** 
 *  This upgrades the DB from v5.3 to v5.4
 */
public static void upgradeTo5_4(String DBName) throws dbexcpException
{
  utilUpgrade upgrade = new utilUpgrade(DBName);
  upgrade.start();
    
  // Add sysPerformance
  startupMain.createPbPerformanceTable();
 
  final int CURRENT_MAJOR_VERSION=5;
  final int CURRENT_MINOR_VERSION=4;
  setDatabaseVersion(DBName, CURRENT_MAJOR_VERSION, CURRENT_MINOR_VERSION);
    
  upgrade.end();
}
         
/** This method checks if the database must be upgraded to this version
 based on db_version.
 */
public static boolean upgradeTo5_5_Needed() throws dbexcpException 
{ 
  // Needed when the database version is below 5.5.
  if (majorVersion > 5 || (majorVersion == 5 && minorVersion >= 5)) return false;		
  return true;
}

  
 /** 
 *  This upgrades the DB from v5.4 to v5.5
 */
public static void upgradeTo5_5(String DBName) throws dbexcpException
{
  utilUpgrade upgrade = new utilUpgrade(DBName);
  upgrade.start();

    // Insert current major/minor into existing system tables.
    final int CURRENT_MAJOR_VERSION=5;
    final int CURRENT_MINOR_VERSION=5;
    setDatabaseVersion(DBName, CURRENT_MAJOR_VERSION, CURRENT_MINOR_VERSION);
    
    upgrade.end();
}

/** This method checks if the database must be upgraded to this version
based on db_version.
*/
 public static boolean upgradeTo5_7_Needed() throws dbexcpException 
 { 
   // Needed when the database version is below 5.7.
   if (majorVersion > 5 || (majorVersion == 5 && minorVersion >= 7)) return false;		
   return true;
 }

  
 /** 
 *  This upgrades the DB from v5.5 to v5.7
 */
 public static void upgradeTo5_7(String DBName) throws dbexcpException
 {
   utilUpgrade upgrade = new utilUpgrade(DBName);
   upgrade.start();

     // Insert current major/minor into existing system tables.
     final int CURRENT_MAJOR_VERSION=5;
     final int CURRENT_MINOR_VERSION=7;
     setDatabaseVersion(DBName, CURRENT_MAJOR_VERSION, CURRENT_MINOR_VERSION);
     
     upgrade.end();
 }

 /** This method checks if the database must be upgraded to this version
     based on db_version.
 */
 public static boolean upgradeTo5_8_Needed() throws dbexcpException 
 {
  // Always false, so upgradeTo5_8 never runs by way of this check.
  return false;
 }


 /** 
 *  This upgrades the DB from v5.7 to v5.8
 */
 public static void upgradeTo5_8(String DBName) throws dbexcpException
 {
   utilUpgrade upgrade = new utilUpgrade(DBName);
   upgrade.start();

     // Insert current major/minor into existing system tables.

     final int CURRENT_MAJOR_VERSION=5;
     final int CURRENT_MINOR_VERSION=8;
     setDatabaseVersion(DBName, CURRENT_MAJOR_VERSION, CURRENT_MINOR_VERSION);
     
     upgrade.end();
 }

  // ----------------------------------------------------------------------------------------
  // The following section is used by database creation and the upgrade code.
  // ----------------------------------------------------------------------------------------
	
	private void initCatalog() throws dbexcpException 
	{
		// Insert row into SYSTEM catalog for creation of new database.

		dbgaMain.setBootPass(1);
		
		new strxnCommand().execute();

		syscatDatabases database = new syscatDatabases();

		database.putDatabaseName( databaseName);
		database.putDatabaseId(Math.abs((new java.util.Random()).nextInt())); 
		database.putOwnerName(userName);

		database.putCreation((new dtDateTime()).getCurrentTimestamp());

		// this.database is the defDatabase field; the local syscatDatabases variable above hides
		// it.
		database.putLocation(this.database.getLocationPath().getStringValue());

		// This version's SYSDATABASES row holds no version; the creation time above is the
		// database's own record of its start.
		database.insertRow();

		/* flush the buffers and force a checkpoint, so that syscatalog information
		 * would be forced into the disk. */
		getCacheManager().writeAllBuffersAndCheckpoint();

		/* Bootstrap the system catalog. */
		startupMain.bootStrap();

		// Committed only after bootStrap. The flush below writes what bootStrap added.
		new transxnCommit().execute();

		/* Flush the database information into the disk again. */
		getCacheManager().writeAllBuffersAndCheckpoint();
	}
	  
	private void createUserAndSchema() throws dbexcpException 
	{
		transxnManager transxnmgr;

		parseToken dbNameToken = new parseToken();
		parseToken userNameToken = new parseToken();
		parseToken passwordToken = new parseToken();

		dbNameToken.setStringValue(databaseName);

		userNameToken.setStringValue(userName);

		passwordToken.setStringValue(password);

		defUserName defusername = new
		defUserName(dbNameToken, userNameToken);

		// Exact, case-sensitive match. A new user and its schema are created only for names other
		// than these four.
		if ((userName.equals("INTERNAL_SYSTEM_ADMINISTRATOR") == false)
		&& (userName.equals("PBSYSADMIN") == false)
		&& (userName.equals("PUBLIC") == false)
		&& (userName.equals("PBPUBLIC") == false))
		{
			transxnmgr = transxnManager.getTxnManager();
			transxnmgr.startTransaction();

			/*
			 * Call the create user and schema methods.
			 */
			cuserCommand cusercmd = new cuserCommand();
			cusercmd.setUserName(defusername);
			cusercmd.setDatabaseName(new defDatabaseName(dbNameToken));
			cusercmd.setIsPasswordEncrypted(passwordEncrypted);
			cusercmd.setPassword(passwordToken);
			cusercmd.execute();

			/*
			 * Create a schema of the same name as user name 
			 */
			cschemaCommand cschemacmd = new cschemaCommand();
			// The schema is named after the user and qualified by the database name token.
			defSchemaName defschmname = new defSchemaName(dbNameToken, userNameToken);
			cschemacmd.setSchemaName(defschmname);
			cschemacmd.setAuthorization(defusername);
			cschemacmd.execute();

			// Commit comes before the flush, so the buffers written hold the committed user and
			// schema.
			new transxnCommit().execute();

			/* Flush the information to disk */
			cacheManager.getCacheManager().writeAllBuffers();
		}
		else if (userName.equals("PBSYSADMIN") &&
            (password.equalsIgnoreCase("PBSYSADMIN") == false) ||
            userName.equals("PBPUBLIC") && 
			// make sure we overwrite dummy PBPUBLIC password in syscatusers //
            (password.equalsIgnoreCase("PBPUBLIC") == false))
		{
			// Reached only for PBSYSADMIN with a password other than PBSYSADMIN, or PBPUBLIC with
			// a password other than PBPUBLIC, compared ignoring case. PUBLIC and
			// INTERNAL_SYSTEM_ADMINISTRATOR change nothing.
			transxnmgr = transxnManager.getTxnManager();
			transxnmgr.startTransaction();

			syscatUsers syscatuser = 
			syscatStatic.getUser(databaseName, userName);
	
			/*
			 * hash password to store in sysUsers catalog.
			 */
			syscatuser.putPassword(syscatStatic.getHashedPassword(password));

			// The stored value is the hash from getHashedPassword, not the password text.
			syscatuser.updateRow();

			new transxnCommit().execute();

			/* Flush the information to disk */
			cacheManager.getCacheManager().writeAllBuffers();
		}
	}
   
  // ------------------------------------------------------------------------------------
  // Support for 4.1 to 4.2 upgrade.
  // ------------------------------------------------------------------------------------

   /**
     * Rebuild statistics on ALL system tables.
   */
  
   final private static void rebuildSystemIndexStats() throws dbexcpException
   {
       // Rebuild indexes in System tables
       for (int i = 1 ;i < 32; i++) 
       {
         // Walks system table numbers 1 through 31. Each one's clustered index is scanned in key
         // order, and its per-column counts are written to that index's control page.
         int pbBuiltInTable = i;
         int pbBuiltInNumKeyCols = getSystemTableNumKeyCols(pbBuiltInTable);
         // Java starts these counts at zero, so a catalog index with no keys never enters the loop
         // and has zeros stored as its counts.
         int[] pbBuiltTabKeyCardinality = new int[pbBuiltInNumKeyCols];

      	int tabInternalPageId = syscatHeaderPageStatic.getSystemCatalogInternalPageId(pbBuiltInTable);

   	    btreeKey prevkey = null;
   	    btreeKey key = null;
   	    btreeIndex index = new btreeIndex(tabInternalPageId);
   	    // Setting the clustered tree (index type 1)
   	    index.setIndexType(1);

   	    collxnIEnumerator enuman = index.elements(null); 
   	    while (enuman.hasMoreElements()) 
   	    { 
         	prevkey = key;
         	key = (btreeKey) enuman.nextElement();

         	if (prevkey == null) 
        	{
            		for (int k = 0; k < pbBuiltInNumKeyCols; k++) 
                		pbBuiltTabKeyCardinality[k] = 1;
         	} 
         	else 
         	{
        		// compareToAndIndex gives a 1-based column position, and every count from that column
        		// to the last goes up by one. With two key columns, keys (1,a) (1,b) (2,a) give
        		// [1,1] after the first key. The second key returns 2 and gives [1,2]. The third
        		// returns 1 and gives [2,3].
        		int validkeycolumn =  prevkey.compareToAndIndex(key, false);
            		for (int k = validkeycolumn-1; k < pbBuiltInNumKeyCols; k++) 
           		  pbBuiltTabKeyCardinality[k] = pbBuiltTabKeyCardinality[k] + 1;
         	}
    	    }

        // Releases the scan before the control page is fetched for modify.
        enuman.releaseResources();

   	btreeControlPage btreemain = 
            btreeStatic.getControlPageForModify(tabInternalPageId);
        // The column count is set before the per-column values are stored in the loop below.
        btreemain.setSFColCount(pbBuiltInNumKeyCols);

         // Store the distinct counts per key column in the index control page
		 for (int colcard=0 ; colcard < pbBuiltInNumKeyCols ; colcard++)
   	    	 btreemain.setSF(pbBuiltTabKeyCardinality[colcard], colcard);
		 btreemain.releasePage();
      }
   	 
   }

  private static void setDatabaseVersion(String DBName, int major, int minor) throws dbexcpException 
  {
    // The name is upper-cased, as in rememberDatabaseVersion. This version's SYSDATABASES row
    // holds no version, so the upgraded version is kept in the static majorVersion and
    // minorVersion that the upgrade checks read.
    syscatStatic.getDatabase(DBName.toUpperCase());
    majorVersion = major;
    minorVersion = minor;
  }


  // ------------------------------------------------------------------------------------
  // Steps of the 4.2 to 5.x upgrades that this version's catalog cannot take: its system catalog
  // header page has slots 0..29 only (no SYSROLES, SYSROLEPRIVILEGES, SYSTEMPTABLES, SYSBACKUP),
  // its system tables have their own key columns, and its table control pages keep no 4.4
  // layout. These upgrades are not supported (25006).
  // ------------------------------------------------------------------------------------

  private static void createRolesCatalogTables() throws dbexcpException
  {
    throw new dbexcpException(dbexcpException.dbexcpNotSupported, "upgrade: SYSROLES and SYSROLEPRIVILEGES catalogs");
  }

  private static void createBackupCatalogTables() throws dbexcpException
  {
    throw new dbexcpException(dbexcpException.dbexcpNotSupported, "upgrade: SYSBACKUP catalog");
  }

  private static void createTempTablesCatalogTables() throws dbexcpException
  {
    throw new dbexcpException(dbexcpException.dbexcpNotSupported, "upgrade: SYSTEMPTABLES catalog");
  }

  private static int getSystemTableNumKeyCols(int systemTable) throws dbexcpException
  {
    throw new dbexcpException(dbexcpException.dbexcpNotSupported, "upgrade: key statistics of system table " + systemTable);
  }

  private static void upgradeFrom43To44(tableControlPage controlPage) throws dbexcpException
  {
    throw new dbexcpException(dbexcpException.dbexcpNotSupported, "upgrade: table control page " + controlPage.getPageId());
  }

  // ------------------------------------------------------------------------------------
  // Support for the 4.0 upgrade.
  // ------------------------------------------------------------------------------------


  private static void dropSystemTables(session system_session) throws dbexcpException
  {
      // We want to drop the system tables here.
      collxnVector parms = new collxnVector();
      commandDDLJDBC execute = new commandDDLJDBC();
      // Drop order: SYSVIEWTABLES before SYSVIEWS, SYSINDEXKEYS before SYSINDEXES, and SYSTABLES
      // and SYSSCHEMATA last.
      execute.runDynamicSQL(system_session, "DROP TABLE SYSVIEWTABLES", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSVIEWS", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSSQLSTATEMENTS", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSCONSTRAINTROUTINEDEPEND", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSTRIGGERROUTINEDEPEND", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSSQLDATATYPES", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSTRIGGERCOLUMNS", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSTRIGGERS", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSPARAMETERS", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSROUTINEPRIVILEGES", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSROUTINES", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSCOLUMNPRIVILEGES", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSCHECKCONSTRAINTS", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSREFERENTIALCONSTRAINTS", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSKEYCONSTRAINTCOLUMNS", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSTABLECONSTRAINTS", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSTABLEPRIVILEGES", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSUSERS", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSINDEXKEYS", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSINDEXES", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSCOLUMNS", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSTABLES", parms.elements());
      execute.runDynamicSQL(system_session, "DROP TABLE SYSSCHEMATA", parms.elements());

  }

  private static void createTempIndexKeysTable(session system_session) throws dbexcpException
	{
		collxnVector parms = new collxnVector();
		commandDDLJDBC execute = new commandDDLJDBC();

		final String createIndexTmpTable = "CREATE TABLE SYSINDEXKEYS_ZZTEMP (TableId integer not null, IndexId integer not null, ColumnId integer not null, SortDirection boolean not null, OrdinalPosition integer not null) ";

		// Only keys of tables whose names do not start with SYS are saved. A user table named
		// SYS... loses its index keys in this upgrade.
		final String copySysIndexes = "INSERT INTO SYSINDEXKEYS_ZZTEMP SELECT T3.* FROM SYSTABLES T1,SYSINDEXES T2,SYSINDEXKEYS T3 WHERE T1.TableName NOT LIKE 'SYS%' AND T1.TableId = T2.TableId AND T2.IndexId = T3.IndexId ";

		/* execute create table SYSINDEXKEYS_ZZTEMP */
		execute.runDynamicSQL(system_session, createIndexTmpTable, parms.elements());

		/* copy the index keys of the user tables into SYSINDEXKEYS_ZZTEMP */
		execute.runDynamicSQL(system_session, copySysIndexes, parms.elements());
	}

	private static void restoreIndexKeys(session system_session) throws dbexcpException
	{
		// Default searches will be done against the POINTBASE schema. 
		system_session.setSchemaName("POINTBASE");

		collxnVector parms = new collxnVector();
		commandDDLJDBC execute = new commandDDLJDBC();
        	final String insertIndex = "INSERT INTO SYSINDEXKEYS SELECT * FROM SYSINDEXKEYS_ZZTEMP ";
        	final String dropIndexTmpTable = "DROP TABLE SYSINDEXKEYS_ZZTEMP ";

		execute.runDynamicSQL(system_session, insertIndex, parms.elements());
		execute.runDynamicSQL(system_session, dropIndexTmpTable, parms.elements());
	}
	
	/**
	  * This method checks if all the triggers tables are empty, it throws
	  * an exception if the tables are not empty.
	  */
	final private static void checkTriggerTablesEmpty()  throws dbexcpException
	{
	  Object[] params	= new Object[2];
	  // params[0] is set before each check, so 2018 names the table being read when the exception
	  // is thrown.
	  params[0]		= "";
	  params[1]			= "4.3";
	  try
	  {
      
      syscatTriggers _sysTriggers = new syscatTriggers();
      params[0]			= "sysTriggers" ;
      collxnIEnumerator _triggers = _sysTriggers.selectRowArray(0).elements(); 
      if (_triggers.hasMoreElements())
      {
        throw new Exception();
      }

      syscatTriggerColumns _sysTrigCol = new syscatTriggerColumns();
      params[0]			= "sysTriggerColumns" ;
      collxnIEnumerator _trigCols = _sysTrigCol.selectRowArray(0).elements(); 
      if (_trigCols.hasMoreElements())
      {
        throw new Exception();
      }
            
      syscatTriggerRoutineDepend _sysTrigRoutDep = new syscatTriggerRoutineDepend();
      params[0]			= "sysTriggerRoutineDepend" ;
      collxnIEnumerator _trigRoutDeps = _sysTrigRoutDep.selectRowArray(0).elements(); 
      if (_trigRoutDeps.hasMoreElements())
      {
        throw new Exception();
      }

      syscatSQLStatements _sysSQLStmts = new syscatSQLStatements();
      params[0]			= "sysSQLStatements" ;
      collxnIEnumerator _sqlStmts = _sysSQLStmts.selectRowArray(0).elements(); 
      if (_sqlStmts.hasMoreElements())
      {
        throw new Exception();
      }
    }		
	  catch(Exception e)
	  {
        // Any Exception, including one from selectRowArray itself, is reported as 2018 for the
        // current table.
        throw new dbexcpException(2018, params);
	  }
	}

  /**
    * This method is used for the upgrade to 4.3, drop the existing
    * sysTriggers, sysTriggerColumns, sysTriggerRoutineDependency, sysSQLStatements
    * catalogs and re-create them.
    */
	private static void recreateTriggerCatalog() throws  dbexcpException
	{
		collxnVector parms = new collxnVector();
		commandDDLJDBC execute = new commandDDLJDBC();
    sessionManager.getSessionManager();
    session system_session = sessionManager.getSessionManager().getCurrentSession();

        try
        {
          // Each trigger catalog table is dropped and recreated before the next. The boot pass is
          // cleared in finally even if one of these fails.
          dbgaMain.setBootPass(2);

          // Trigger Catalog.

          execute.runDynamicSQL(system_session, "DROP TABLE SYSTRIGGERS", parms.elements());
          execute.runDynamicSQL(system_session, SystemCatalogConstants.syscatSysTriggersCreate, parms.elements());
          execute.runDynamicSQL(system_session, "DROP TABLE SYSTRIGGERCOLUMNS", parms.elements());
          execute.runDynamicSQL(system_session, SystemCatalogConstants.syscatSysTriggerColumnsCreate, parms.elements());
          execute.runDynamicSQL(system_session, "DROP TABLE SYSTRIGGERROUTINEDEPEND", parms.elements());
          execute.runDynamicSQL(system_session, SystemCatalogConstants.syscatSysTriggerRoutineDependCreate, parms.elements());
          execute.runDynamicSQL(system_session, "DROP TABLE SYSSQLSTATEMENTS", parms.elements());
          execute.runDynamicSQL(system_session, SystemCatalogConstants.syscatSysSQLStatementsCreate, parms.elements());
          
          // create the catalog tables of the temp tables.
          
          createTempTablesCatalogTables();
        }
        finally
        {
          dbgaMain.clrBootPass();
        }
	}
  
};
