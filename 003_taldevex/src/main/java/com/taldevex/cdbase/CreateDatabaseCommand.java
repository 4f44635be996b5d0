/*
 * Creates, opens or replaces a database on behalf of a connection, and holds static routines that
 * rebuild or extend the system catalog of an older database and move its stored version forward.
 * execute adds an internal administrator session, picks a path from whether the data file exists
 * and from the connect mode, and removes that session in a finally block. Callers read the outcome
 * through isCreated and getError. The create and open steps read the database name from the shared
 * databaseDef field. The static routines run catalog SQL through SqlBatchExecutor on the current
 * session, set the current database to boot pass 2 around the steps that recreate system tables,
 * and record version steps through setVersionNumbers.
 */
package com.taldevex.cdbase;

import com.taldevex.btree.KeyMatcher;
import com.taldevex.btree.BtreePageFactory;
import com.taldevex.btree.BtreeKey;
import com.taldevex.btree.BtreePageUpdate;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.TransactionalCommand;
import com.taldevex.command.SqlBatchExecutor;
import com.taldevex.database.databaseManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.def.DatabaseNameDef;
import com.taldevex.def.DatabaseDef;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.exclude.excludeList;
import com.taldevex.file.FileDeleter;
import com.taldevex.file.EncryptedPageFile;
import com.taldevex.parse.parseToken;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.startup.SystemCatalogBootstrap;
import com.taldevex.strxn.StartTransactionCommand;
import com.taldevex.syscat.SysCatalogRow;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.TableCatalogEntry;
import com.taldevex.syscat.DatabaseDefinition;
import com.taldevex.syscat.ColumnAddition;
import com.taldevex.syscat.SysColumnEntry;
import com.taldevex.syscat.TriggerRow;
import com.taldevex.syscat.ColumnMeta;
import com.taldevex.syscat.SqlStatementRow;
import com.taldevex.syscat.SysNamedTypeRow;
import com.taldevex.syscat.SysColumnRecord;
import com.taldevex.syscat.SysTableRecord;
import com.taldevex.syscat.SyscatPageAccess;
import com.taldevex.syscat.SysIntPairRecord;
import com.taldevex.table.SpaceMapPageFactory;
import com.taldevex.table.TableRootPage;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.util.UpgradeCleanup;
import com.taldevex.util.utilUpgrade;

import java.io.IOException;
import java.util.Random;

/**
 * Each instance carries one create-or-open request: execute consumes databaseDef, userName,
 * password and mode and leaves created and error behind. The static members take a database name
 * and act through the session manager's current session and current database.
 */
public class CreateDatabaseCommand extends TransactionalCommand
{
    /**
     * Leaves userName and password null and mode at its field default of 2, so the name has to be
     * supplied through setDefinition or setNameToken before execute reads it.
     */
    public CreateDatabaseCommand() 
    { 
        databaseDef = new DatabaseDef();
    }

    /**
     * construct a CreateDatabaseCommand
     * 
     * @param dbname name of the database
     * @param user user name
     * @param pwd password of user
     * @param ctype connect mode
     * @exception dbexcpException pass up
     */
    public CreateDatabaseCommand(
            String dbname, 
            String user, 
            String pwd, 
            int ctype) throws dbexcpException 
    {
        // User name and password are upper-cased together when the global property asks for it, or
        // whenever the user is PBPUBLIC in any letter case; e.g. user "pbpublic" with password
        // "abc" becomes "PBPUBLIC" and "ABC". Other users keep their case unless the property is
        // on, and the password is changed only together with the user name.
        if ((dbgaProperties.getGlobaldbgaProperties().getPropertiesConnectionConvertUserInfoToUppercase() == true) || 
            (user.toUpperCase().equals("PBPUBLIC")))
        {
            user = user.toUpperCase(); 
            pwd = pwd.toUpperCase();
        } 
        
        // Stored after any upper-casing, so verifyUser and the owner comparison in execute both
        // see the adjusted values.
        userName = user;
        password = pwd;

        // DatabaseDef is built from a DatabaseNameDef that wraps a token, so the plain string is
        // wrapped here; execute and openExisting read it back through
        // getName().getToken().getStringValue().
        parseToken dbnameToken = new parseToken();
        dbnameToken.setStringValue(dbname);
        // The second token takes its value from the global database-home property rather than from
        // any argument of this constructor.
        parseToken ownerToken = new parseToken();
        ownerToken.setStringValue(dbgaProperties.
                           getGlobaldbgaProperties().
                           getPropertiesDatabaseHome());

        databaseDef = new DatabaseDef(new DatabaseNameDef(dbnameToken), ownerToken);

        // Chooses the branch in execute, which tests the values 0, 1 and 2; instances built with
        // the no-argument constructor keep 2.
        mode = ctype;
    }
       
    /**
     * execute the CreateDatabase command
     */
    public void execute() throws dbexcpException
    {
        // Reset first so that a repeated execute cannot report a creation from an earlier run;
        // only the assignment from recreateDatabase sets it back to true.
        created = false;
        String dbname = databaseDef.getName().getToken().getStringValue();
        // Only the first character is tested; e.g. "/db" fails with 90007, carrying the name, the
        // quoted "/" and all four meta characters as one string, while "db/x" passes this check.
        char[] meta = { '.', '*', '/', '\\' };
        char ch = dbname.charAt(0);
        
        /**
         * If the first character is a meta character then
         * throw an exception
         */
        for (int j = 0; j < meta.length; j++)
            if (ch == meta[j])
                throw new dbexcpException(90007, new Object [] { dbname, "\"" + meta[j] + "\"", new String(meta) });

        /**
         * open a session with internal administrator permissions 
         */ 
        sessionManager.getSessionManager().addSession(
                          "INTERNAL_SYSTEM_ADMINISTRATOR",
                          "<internal-admin-password>",
                          dbname);

        // Everything from here on runs under the session added just above, and the finally block
        // at the end of execute deletes it whether execute returns normally or throws.
        sessionManager.getCurrentSession().setMaxRows(2);

        // An IOException from the file checks becomes dbexcpException 25419 carrying only its
        // message; a dbexcpException raised inside passes up unchanged, after the session has been
        // deleted in finally.
        try
        {
            // With a data file present, any mode other than 0 or 1, including the default 2,
            // replaces the database after the exclude-list, open-state, credential and owner
            // checks; modes 0 and 1 open it instead, mode 1 falls back to recreating when the open
            // fails, and mode 0 then throws 90008. Without a data file, modes 1 and 2 create it
            // when the exclude list allows, and any other mode only calls openExisting.
            if (FileDeleter.exists(EncryptedPageFile.dataFile(dbname)))
            {
                /**
                 * replace an existing database
                 */
                if ((mode != 0) &&
                    (mode != 1))
                {
                    /**
                     * check whether databases may be created
                     */
                    if (!excludeList.getExcludeList().canDatabaseBeCreated())
                        throw new dbexcpException(90003, new Object [] { dbname });

                    /**
                     * refuse to replace a database that is open
                     */
                    if (databaseManager.isDatabaseOpen(dbname))
                        throw new dbexcpException(15033, new Object [] { dbname });

                    /**
                     * open the existing database
                     */
                    if (openExisting())
                    {
                        /**
                         * verify connection credentials
                         */
                        PasswordHasher.verifyUser(
                                    userName, 
                                    password);

                        /**
                         * check authorization
                         */
                        if (!userName.equals(
                                    "INTERNAL_SYSTEM_ADMINISTRATOR") && 
                            !userName.equals("PBSYSADMIN"))
                        {
                            // The two administrator names skip this check; otherwise an empty
                            // recorded owner lets any user through, and a non-empty one must equal
                            // the connecting user exactly under String.equals, else 15088. E.g.
                            // owner "OWNER1" with user "owner1" is refused unless the constructor
                            // had upper-cased the name.
                            String owner = PasswordHasher.getDatabase(dbname).getOwner();
                            if ((!owner.equals("")) &&
                                (!userName.equals(owner)))
                                throw new dbexcpException(15088);
                        }

                        /**
                         * close the existing database
                         */
                        closeCurrentDatabase();

                        /**
                         * remember that the database was replaced
                         */
                        setError(new dbexcpException(1019, new Object [] { dbname }));
                    }
                    else
                    {
                        /**
                         * remember that an existing database could not be opened
                         */
                        setError(new dbexcpException(1026, new Object [] { dbname }));
                    }

                    /**
                     * recreate database
                     */
                    created = recreateDatabase(dbname);
                }
                /**
                 * open an existing database  
                 */
                else
                {
                    // openExisting's boolean picks the sub-branch; credentials are verified only
                    // after a successful open, and in mode 1 the error field receives 1018 even
                    // though the open succeeded, so getError can be non-null on a successful
                    // execute.
                    if (openExisting())
                    {
                        /**
                         * verify connection credentials
                         */
                        PasswordHasher.verifyUser(
                                    userName, 
                                    password);

                        /**
                         * remember if database was not recreated 
                         */
                        if (mode == 1)
                            setError(new dbexcpException(1018, new Object [] { dbname }));
                    }
                    else if (mode == 1)
                    {
                        /**
                         * remember that an existing database could not be opened
                         */
                        setError(new dbexcpException(1026, new Object [] { dbname }));

                        /**
                         * recreate database
                         */
                        created = recreateDatabase(dbname);

                    }
                    else
                    {
                        // Mode 0 does not recreate: an existing file that cannot be opened ends
                        // execute here with 90008, and created stays false.
                        throw new dbexcpException(90008, new Object [] { dbname });
                    }
                }
            }
            else
            {
                /**
                 * the database does not exist
                 */
                if ((mode == 1) ||
                    (mode == 2))
                {
                    /**
                     * check whether databases may be created
                     */
                    if (excludeList.getExcludeList().canDatabaseBeCreated())
                    {
                        /**
                         * create the database
                         */
                        created = recreateDatabase(dbname);
                    }
                    else
                    {
                        // Creation is refused when the exclude list forbids it; recreateDatabase
                        // is not reached, so created stays false and nothing is deleted.
                        throw new dbexcpException(90003, new Object [] { dbname});
                    }
                }
                else
                {
                    // With no data file, mode 0 only attempts an open; the boolean it returns does
                    // not affect created or error.
                    openExisting();
                }
            }
        }
        catch (IOException ioex)
        {
            // Only the message of the IOException is passed on, not the exception object itself.
            throw new dbexcpException(25419, ioex.getMessage());
        }
        finally
        {
            /**
             * completed
             */
            sessionManager.getSessionManager().deleteSession(false);
        }
    }

    /**
     * True only when recreateDatabase returned during the latest execute; opening an existing
     * database, with or without a recorded 1018, leaves it false.
     */
    public boolean isCreated()
    {
       return created;
    }  
                                                                                                                        
    /**
     * Acts on whatever database the session manager reports as current; execute calls it only
     * after openExisting succeeded and the credential and owner checks passed, just before
     * recreating under the same name.
     */
    private void closeCurrentDatabase() throws dbexcpException
    {
        sessionManager.getCurrentDatabase().closeDatabase();
    }

    /**
     * recreate a database
     * 
     * @param dbname
     * @exception dbexcpException pass up
     */
    private boolean recreateDatabase(String dbname) throws dbexcpException
    {
        // A failure to delete the old database is printed and not rethrown, so creation still
        // proceeds; an exception from createDatabase, by contrast, propagates, and execute then
        // never assigns true to created.
        try
        {    
          databaseManager.deleteDatabase(dbname);
        }
        catch ( dbexcpException ex )
        {
          ex.printStackTrace();
        }
        databaseManager.createDatabase(dbname);

        // Boot pass 1 is set on the session manager's current database right after creation,
        // whereas the static upgrade routines use 2 and clear it again with clrBootPass.
        sessionManager.getCurrentDatabase().setBootPass(
                             1);

        // Always true on return; a failed creation surfaces as an exception rather than as false.
        return true;
    }

    /**
     * caching object
     * 
     */
    private cacheManager getCache() 
    { 
        // Returns the cache manager from the static getCacheManager; initializeDatabase and
        // finishCreate reach the cache only through this helper.
        return cacheManager.getCacheManager(); 
    }

    /**
     * set flag that a database was replaced
     * instead of opened
     * 
     * @param ex
     */
    private void setError(dbexcpException ex)
    {
        // Overwrites any earlier value, so only the last recorded condition survives; in the
        // replace path that is 1019 when the old database was opened, or 1026 when it could not
        // be.
        error = ex;
    }

    public dbexcpException getError()
    {
        // Null unless execute recorded 1018, 1019 or 1026; these are set only on paths that go on
        // to complete, while failures are thrown instead of stored here.
        return error;
    }

    public int getCommandId()
    {
        return 7;
    }

    /**
     * open the existing database
     * 
     * @exception dbexcpException pass up
     */
    public boolean openExisting() throws dbexcpException
    {
        // The name is read from the same token twice, once to fetch the database object and once
        // as the argument to openDatabase, so both uses agree; the returned boolean comes straight
        // from openDatabase and drives the branches in execute.
        String name = databaseDef.getName().getToken().getStringValue();
        return databaseManager.getDatabaseManager().getDatabase(name).
            openDatabase(
                databaseDef.getName().getToken().getStringValue(), 
                false, 
                true);
    }

    /**
     * write the database record and bootstrap the system catalog
     * 
     * @exception dbexcpException pass up
     */
    public void initializeDatabase() throws dbexcpException
    {
        // The database record is inserted inside a transaction started here and committed only
        // after the catalog bootstrap, so record and catalog are committed together; the first
        // checkpoint writes the record before the bootstrap, and the second writes the catalog
        // after the commit.
        new StartTransactionCommand().execute();

        SysTableRecord dbRecord = new SysTableRecord();
        dbRecord.setName(databaseDef.getName().getToken().getStringValue());
        // Each new record gets a fresh random table id from Math.abs of a random int;
        // upgradePrivilegeTables later replaces it with another id made the same way.
        dbRecord.setTableId(java.lang.Math.abs((new Random()).nextInt()));
        // The creating user's name, as adjusted by the constructor, goes into the schema-name
        // field of the record.
        dbRecord.setSchemaName(userName);
        new DateTimeValue();
        // The current timestamp is stored through the data-type setter of the record.
        dbRecord.setDataType(DateTimeValue.currentTimestamp());
        dbRecord.setRemarks(databaseDef.getLocation().getStringValue());
        // Flags C and D are the fields setVersionNumbers writes as major and minor, and flags A
        // and B are those setCreationVersion writes, so a new database starts with 4 and 8 in both
        // pairs, the level that upgradeToVersion8 finally records.
        dbRecord.setFlagC(
                        4);
        dbRecord.setFlagD(
                        8);
        dbRecord.setFlagA(
                        4);
        dbRecord.setFlagB(
                        8);
        dbRecord.insert();

        /**
         * flush the database record
         */
        getCache().writeAllBuffersAndCheckpoint();

        SystemCatalogBootstrap.bootstrap();

        new transxnCommit().execute();

        /**
         * write the system catalog
         */
        getCache().writeAllBuffersAndCheckpoint();
    }

    public void finishCreate() throws dbexcpException 
    {      
        // Only forwards to the cache manager's setDbCreateFinished; unlike initializeDatabase it
        // writes no checkpoint of its own.
        getCache().setDbCreateFinished();
    }

    public void setDefinition(DatabaseNameDef dbd) 
    { 
        // Replaces the whole name definition; execute, openExisting and initializeDatabase all
        // read the name from databaseDef, so it has to be set before any of them runs.
        databaseDef.setName(dbd); 
    }

    public void setNameToken(parseToken nt) 
    { 
        // Alternative to setDefinition that hands DatabaseDef only the name token.
        databaseDef.setNameToken(nt); 
    }

    /**
     * Shared by every create and open step as the single source of the database name.
     */
    private DatabaseDef databaseDef;

    /**
     * Possibly upper-cased by the constructor; passed to PasswordHasher.verifyUser, compared with
     * the recorded owner, and written as schema name by initializeDatabase.
     */
    private String userName;

    private String password;

    /**
     * Connect mode; stays 2 unless the four-argument constructor sets it, and with an existing
     * data file 2 selects the replace branch in execute.
     */
    private int mode = 2;

    private boolean created = false;

    private dbexcpException error = null;

    /**
     * The order is built around the dropped catalog: keys of non-system indexes are copied to
     * SYSINDEXKEYS_ZZTEMP before dropSystemTables removes SYSINDEXKEYS, and they are copied back
     * only after the bootstrap under boot pass 2, since the insert target has to exist again by
     * then.
     */
    public static void upgradeDatabase(String dbname) throws dbexcpException
    {
        utilUpgrade u = new utilUpgrade(dbname);
        u.start();

        /**
         * create a temporary copy of the index keys
         */
        createIndexKeysTemp(sessionManager.getSessionManager().getCurrentSession());

        /**
         * delete all old systables and base objects 
         */
        dropSystemTables(sessionManager.getSessionManager().getCurrentSession());

        sessionManager.getCurrentDatabase().setBootPass(
                     2);

        SystemCatalogBootstrap.bootstrap();

        /**
         * restore the index keys from the temporary copy
         */
        restoreIndexKeys(sessionManager.getSessionManager().getCurrentSession());
        
        // Cleanup runs after the keys are restored and before u.end closes the upgrade run that
        // u.start opened at the top.
        UpgradeCleanup.run() ;

        u.end();
    }

    public static void createViewTables(String dbname) throws dbexcpException
    {
        // Only the two view tables are rebuilt here, leaving the rest of the catalog as it is; any
        // rows they held are lost with the DROP statements.
        utilUpgrade u = new utilUpgrade(dbname);
        u.start();

        sessionManager.getSessionManager();
        UserSession session = sessionManager.getCurrentSession();

        sessionManager.getCurrentDatabase().setBootPass(
                     2);


        // queries is never filled, so every bulkInsert below receives an empty enumeration
        // alongside its SQL text.
        collxnVector queries = new collxnVector();
        SqlBatchExecutor executor = new SqlBatchExecutor();
        
        /*
         * Drop SysViewTables and SysViews, just in case
         */
        executor.bulkInsert( session, "DROP TABLE SYSVIEWTABLES", queries.elements());
        executor.bulkInsert( session, "DROP TABLE SYSVIEWS", queries.elements());

        /*
         * create sysviews table
         */
        executor.bulkInsert( session, "CREATE TABLE SYSVIEWS(" +
                                "SchemaId integer not null, " +
                                "ViewName varchar(128) not null, " +
                                "ViewId integer not null, " +
                                "IsUpdatable boolean not null, " +
                                "CheckOption char(1) default 'N' not null, " +
                                "ViewDefinition varchar(874) not null, " +
                                "CONSTRAINT Views_PK PRIMARY KEY(SchemaId, ViewName))",
                             queries.elements());

        /*
         * create sysviewtables table
         */
        executor.bulkInsert( session, "CREATE TABLE SYSVIEWTABLES(" +
                                "ViewSchemaId integer not null, " +
                                "ViewId integer not null, " +
                                "TableSchemaId integer not null, " +
                                "TableId integer not null, " +
                                "TableColumnId integer not null, " +
                                "CONSTRAINT ViewTables_PK PRIMARY KEY(ViewSchemaId, ViewId, TableSchemaId, TableId, TableColumnId))",
                             queries.elements());

        // Boot pass is cleared only after both tables exist; SYSVIEWS is keyed by (SchemaId,
        // ViewName), so a view name can repeat across schemas but not within one.
        sessionManager.getCurrentDatabase().clrBootPass();

        // Ends the run opened by u.start at the top of this method.
        u.end();
    }

    /**
     * Upgrade the database privilege tables.
     * @param dbname Name of the database.
     */
    public static void upgradePrivilegeTables(String dbname) throws dbexcpException
    {
        /**
         * SYSUSERS
         */

        // create a temp table
        final String CREATE_TEMP_SYSUSERS =
            "CREATE TABLE SYSUSERS_ZZTEMP " +
                  "(UserName varchar(128) not null, " +
                  "UserId integer not null " +
                  "not null, " +
                  "Password varchar(128) not null, " +
                  "Creation timestamp not null, " +
                  "DefaultPath varchar(900) not null) ";
        // fill temp table from old table
        final String CREAT_TEMP_SYSUSERS =
            "INSERT INTO SYSUSERS_ZZTEMP " +
                  "SELECT UserName, " +
                  "UserId, " +
                  "Password, " +
                  "Creation, " +
                  "DefaultPath " +
                  "FROM SYSUSERS";
        // clear old table
        final String DELETE_SYSUSERS =
            "DELETE FROM SYSUSERS";
        // copy data back from the temp table with an empty default role
        final String RESTORE_SYSUSERS =
            "INSERT INTO SYSUSERS " +
                  "SELECT UserName, UserId, Password, Creation, " +
                  "DefaultPath, '' FROM SYSUSERS_ZZTEMP " +
                  "WHERE UserName <> 'PUBLIC' AND UserName " +
                  "<> 'INTERNAL_SYSTEM_ADMINISTRATOR_24917' AND"+
                  " UserName <> " +
                  "'INTERNAL_SYSTEM_ADMINISTRATOR' ";
        // drop temp table
        final String DROP_TEMP_SYSUSERS =
            "DROP TABLE SYSUSERS_ZZTEMP ";


        /**
         * SYSTABLEPRIVILEGES
         */

        // create a temp table
        final String CREATE_TEMP_SYSTABLEPRIVILEGES =
            "CREATE TABLE SYSTABLEPRIVILEGES_ZZTEMP " +
                  "(SchemaId integer not null, " +
                  "TableId integer not null, " +
                  "PrivilegeType char(1) not null, " +
                  "GranteeId integer not null, " +
                  "GrantorId integer not null, " +
                  "IsGrantable boolean not null) ";
        // fill temp table from old table
        final String CREAT_TEMP_SYSTABLEPRIVILEGES =
            "INSERT INTO SYSTABLEPRIVILEGES_ZZTEMP " +
                  "SELECT SchemaId, " +
                  "TableId, " +
                  "PrivilegeType, " +
                  "GranteeId, " +
                  "GrantorId, IsGrantable " +
                  "FROM SYSTABLEPRIVILEGES";
        // clear old table
        final String DELETE_SYSTABLEPRIVILEGES =
            "DELETE FROM SYSTABLEPRIVILEGES";
        // copy data back from the temp table
        final String RESTORE_SYSTABLEPRIVILEGES =
            "INSERT INTO SYSTABLEPRIVILEGES " +
                  "SELECT * FROM SYSTABLEPRIVILEGES_ZZTEMP ";
        // drop temp table
        final String DROP_TEMP_SYSTABLEPRIVILEGES =
            "DROP TABLE SYSTABLEPRIVILEGES_ZZTEMP ";


        /**
         * SYSCOLUMNPRIVILEGES
         */

        // create a temp table
        final String CREATE_TEMP_SYSCOLUMNPRIVILEGES =
            "CREATE TABLE SYSCOLUMNPRIVILEGES_ZZTEMP " +
                  "(SchemaId integer not null, " +
                  "TableId integer not null, " +
                  "ColumnId integer not null, " +
                  "PrivilegeType char(1) not null, " +
                  "GranteeId integer not null, " +
                  "GrantorId integer not null, " +
                  "IsGrantable boolean not null) ";
        // fill temp table from old table
        final String CREAT_TEMP_SYSCOLUMNPRIVILEGES =
            "INSERT INTO SYSCOLUMNPRIVILEGES_ZZTEMP " +
                  "SELECT SchemaId, " +
                  "TableId, " +
                  "ColumnId, " +
                  "PrivilegeType, " +
                  "GranteeId, " +
                  "GrantorId, IsGrantable " +
                  "FROM SYSCOLUMNPRIVILEGES";
        // clear old table
        final String DELETE_SYSCOLUMNPRIVILEGES =
            "DELETE FROM SYSCOLUMNPRIVILEGES";
        // copy data back from the temp table
        final String RESTORE_SYSCOLUMNPRIVILEGES =
            "INSERT INTO SYSCOLUMNPRIVILEGES " +
                  "SELECT * FROM SYSCOLUMNPRIVILEGES_ZZTEMP ";
        // drop temp table
        final String DROP_TEMP_SYSCOLUMNPRIVILEGES =
            "DROP TABLE SYSCOLUMNPRIVILEGES_ZZTEMP ";


        /**
         * SYSROUTINEPRIVILEGES
         */

        // create a temp table
        final String CREATE_TEMP_SYSROUTINEPRIVILEGES =
            "CREATE TABLE SYSROUTINEPRIVILEGES_ZZTEMP " +
                  "(SchemaId integer not null, " +
                  "RoutineId integer not null, " +
                  "PrivilegeType char(1) not null, " +
                  "GranteeId integer not null, " +
                  "GrantorId integer not null, " +
                  "IsGrantable boolean not null) ";
        // fill temp table from old table
        final String CREAT_TEMP_SYSROUTINEPRIVILEGES =
            "INSERT INTO SYSROUTINEPRIVILEGES_ZZTEMP " +
                  "SELECT SchemaId, " +
                  "RoutineId, " +
                  "PrivilegeType, " +
                  "GranteeId, " +
                  "GrantorId, IsGrantable " +
                  "FROM SYSROUTINEPRIVILEGES";
        // clear old table
        final String DELETE_SYSROUTINEPRIVILEGES =
            "DELETE FROM SYSROUTINEPRIVILEGES";
        // copy data back from the temp table
        final String RESTORE_SYSROUTINEPRIVILEGES =
            "INSERT INTO SYSROUTINEPRIVILEGES " +
                  "SELECT * FROM SYSROUTINEPRIVILEGES_ZZTEMP ";
        // drop temp table
        final String DROP_TEMP_SYSROUTINEPRIVILEGES =
            "DROP TABLE SYSROUTINEPRIVILEGES_ZZTEMP ";


        // The SQL above is only defined; nothing runs before this point. Each privilege table then
        // follows the same cycle: copy its rows into the _ZZTEMP twin, delete them, drop the
        // table, recreate it with a primary key, insert back from the twin and drop the twin.
        utilUpgrade u = new utilUpgrade(dbname);
        u.start();
        sessionManager.getSessionManager();
        UserSession session = sessionManager.getCurrentSession();
        collxnVector queries = new collxnVector();
        SqlBatchExecutor executor = new SqlBatchExecutor();


        /**
         * Global steps
         */
        // remove the DEMO entry if present
        SysTableRecord rec = new SysTableRecord();
        // DEMO is deleted only when fetch finds it, so a database without that entry passes this
        // step without error.
        rec.setName("DEMO");
        if ( rec.fetch( 1 ) )
            rec.delete( 1 );

        // give the database record a new id and an empty owner
        SysTableRecord temprec = ( PasswordHasher.getDatabase(dbname) );
        // The record fetched for dbname gets a new random table id and an empty schema name, and
        // update writes both back.
        temprec.setTableId( java.lang.Math.abs((new Random()).nextInt()) );
        temprec.setSchemaName( "" );
        temprec.update();


        // create temp tables

        // SYSUSERS
        executor.bulkInsert( session, CREATE_TEMP_SYSUSERS, queries.elements());

        // SYSTABLEPRIVILEGES
        executor.bulkInsert( session, CREATE_TEMP_SYSTABLEPRIVILEGES, queries.elements());

        // SYSCOLUMNPRIVILEGES
        executor.bulkInsert( session, CREATE_TEMP_SYSCOLUMNPRIVILEGES, queries.elements());

        // SYSROUTINEPRIVILEGES
        executor.bulkInsert( session, CREATE_TEMP_SYSROUTINEPRIVILEGES, queries.elements());


        // Boot pass 2 goes on only after the four temp tables exist, so their creation runs
        // outside it, and it stays on through the catalog rebuild until clrBootPass further down.
        sessionManager.getCurrentDatabase().setBootPass(
                2);
        

        /**
         * create new tables
         */

        // catalog table
        final String CREATE_SYSDATABASES =
            "CREATE TABLE SYSDATABASES" +
                  "(DatabaseName varchar(128) not null, " +
                  "DatabaseId integer not null, " +
                  "OwnerName varchar(128) not null, " +
                  "Creation timestamp not null, " +
                  "Location varchar(900) not null, " +
                  "CreationMajorVersion int not null, " +
                  "CreationMinorVersion int not null, " +
                  "MajorVersion int not null, " +
                  "MinorVersion int not null, " +
                  "CONSTRAINT Databases_PK primary key" +
                  "(DatabaseName))";
        // SYSDATABASES is created already holding the four version columns; that is why
        // upgradeSystemTables, called at the end with a non-null u, skips adding them again.
        executor.bulkInsert( session, CREATE_SYSDATABASES, queries.elements());


        /**
         * changes to existing
         * catalog tables
         */

        // copy users to the temp table
        executor.bulkInsert( session, CREAT_TEMP_SYSUSERS, queries.elements());
        // -
        executor.bulkInsert( session, DELETE_SYSUSERS, queries.elements());


        /**
         * swap tables
         */
        // SYSUSERS
        final String DROP_SYSUSERS =
            "DROP TABLE SYSUSERS";
        // The SYSUSERS rows were copied into SYSUSERS_ZZTEMP and deleted just above, so the drop
        // loses nothing that the restore needs.
        executor.bulkInsert( session, DROP_SYSUSERS, queries.elements());
        //
        final String CREATE_SYSUSERS =
            "CREATE TABLE SYSUSERS" +
                  "(UserName varchar(128) not null, " +
                  "UserId integer not null, " +
                  "Password varchar(128) not null, " +
                  "Creation timestamp not null, " +
                  "DefaultPath varchar(900) not null, " +
                  "DefaultRoleName varchar(128) not null, " +
                  "CONSTRAINT Users_PK primary key(UserName))";
        // The new SYSUSERS adds DefaultRoleName, which RESTORE_SYSUSERS fills with an empty string
        // for every copied row; rows named PUBLIC or either internal administrator name are left
        // out of the copy, and bootstrapUsers runs after it.
        executor.bulkInsert( session, CREATE_SYSUSERS, queries.elements());
        // copy the non-system users back into the new table
        executor.bulkInsert( session, RESTORE_SYSUSERS, queries.elements());


        /**
         * re-do bootstrap
         */

        // fail if a reserved name is already in use
        SysNamedTypeRow rec_a = new SysNamedTypeRow();
        // PBSYSADMIN
        rec_a.setOwnerName( "PBSYSADMIN" );
        // The same row object is reused for all four reserved names by changing only its owner
        // name; the first name found aborts with 15096 before prepareBootstrap and bootstrapUsers
        // run, by which time SYSUSERS has already been rebuilt.
        if ( rec_a.fetch( 1 ) )
            throw new dbexcpException( 15096 );
        // PBPUBLIC
        rec_a.setOwnerName( "PBPUBLIC" );
        if ( rec_a.fetch( 1 ) )
            throw new dbexcpException( 15096 );
        // PBDBA
        rec_a.setOwnerName( "PBDBA" );
        if ( rec_a.fetch( 1 ) )
            throw new dbexcpException( 15096 );
        // READALL
        rec_a.setOwnerName( "READALL" );
        if ( rec_a.fetch( 1 ) )
            throw new dbexcpException( 15096 );
        // Reached only when none of the four reserved names was found.
        SyscatPageAccess.prepareBootstrap();
        SystemCatalogBootstrap.bootstrapUsers();

        /**
         * delete temporary tables
         */
        // SYSUSERS
        executor.bulkInsert( session, DROP_TEMP_SYSUSERS, queries.elements());


        /**
         * create new tables
         */

        // SYSROLES table
        final String CREATE_SYSROLES =
            "CREATE TABLE SYSROLES" +
                  "(RoleName varchar(128) not null, " +
                  "RoleId integer not null, " +
                  "CONSTRAINT Roles_PK primary key(RoleName))";
        // SYSROLES and SYSROLEPRIVILEGES are new, so they are created empty with no copy step;
        // bootstrapRoles runs only later, after boot pass has been cleared.
        executor.bulkInsert( session, CREATE_SYSROLES, queries.elements());

        // SYSROLEPRIVILEGES
        final String CREATE_SYSROLEPRIVILEGES =
            "CREATE TABLE SYSROLEPRIVILEGES" +
                  "(GranteeId integer not null, " +
                  "RoleId integer not null, " +
                  "GrantorId integer not null, " +
                  "HasAdminOption boolean not null, " +
                  "CONSTRAINT RolePrivileges_PK primary key" +
                  "(GranteeId, RoleId, GrantorId))";
        executor.bulkInsert( session, CREATE_SYSROLEPRIVILEGES, queries.elements());


        /**
         * changes to existing
         * catalog tables
         */

        // SYSTABLEPRIVILEGES
        executor.bulkInsert( session, CREAT_TEMP_SYSTABLEPRIVILEGES, queries.elements());
        // -
        executor.bulkInsert( session, DELETE_SYSTABLEPRIVILEGES, queries.elements());
        // -
        final String DROP_SYSTABLEPRIVILEGES =
            "DROP TABLE SYSTABLEPRIVILEGES";
        // RESTORE_SYSTABLEPRIVILEGES uses SELECT *, which depends on the temp and new definitions
        // listing the same six columns in the same order; change both together. The new primary
        // key covers every column except IsGrantable.
        executor.bulkInsert( session, DROP_SYSTABLEPRIVILEGES, queries.elements());
        // -
        final String CREATE_SYSTABLEPRIVILEGES =
            "CREATE TABLE SYSTABLEPRIVILEGES(" +
                  "SchemaId integer not null, " +
                  "TableId integer not null, " +
                  "PrivilegeType char(1) not null, " +
                  "GranteeId integer not null, " +
                  "GrantorId integer not null, " +
                  "IsGrantable boolean not null, " +
                  "CONSTRAINT TablePrivileges_PK primary key" +
                  "(SchemaId, TableId, PrivilegeType, GranteeId, GrantorId))";
        executor.bulkInsert( session, CREATE_SYSTABLEPRIVILEGES, queries.elements());
        // -
        executor.bulkInsert( session, RESTORE_SYSTABLEPRIVILEGES, queries.elements());
        // -
        executor.bulkInsert( session, DROP_TEMP_SYSTABLEPRIVILEGES, queries.elements());

        // SYSCOLUMNPRIVILEGES
        executor.bulkInsert( session, CREAT_TEMP_SYSCOLUMNPRIVILEGES, queries.elements());
        // -
        executor.bulkInsert( session, DELETE_SYSCOLUMNPRIVILEGES, queries.elements());
        // -
        final String DROP_SYSCOLUMNPRIVILEGES =
            "DROP TABLE SYSCOLUMNPRIVILEGES";
        // Same cycle for column privileges; here too the primary key covers every column except
        // IsGrantable, and the restore relies on matching column order.
        executor.bulkInsert( session, DROP_SYSCOLUMNPRIVILEGES, queries.elements());
        // -
        final String CREATE_SYSCOLUMNPRIVILEGES =
            "CREATE TABLE SYSCOLUMNPRIVILEGES(" +
                  "SchemaId integer not null, " +
                  "TableId integer not null, " +
                  "ColumnId integer not null, " +
                  "PrivilegeType char(1) not null, " +
                  "GranteeId integer not null, " +
                  "GrantorId integer not null, " +
                  "IsGrantable boolean not null, " +
                  "CONSTRAINT ColumnPrivileges_PK primary key" +
                  "(SchemaId, TableId, ColumnId, PrivilegeType, GranteeId, GrantorId))";
        executor.bulkInsert( session, CREATE_SYSCOLUMNPRIVILEGES, queries.elements());
        // -
        executor.bulkInsert( session, RESTORE_SYSCOLUMNPRIVILEGES, queries.elements());
        // -
        executor.bulkInsert( session, DROP_TEMP_SYSCOLUMNPRIVILEGES, queries.elements());

        // SYSROUTINEPRIVILEGES
        executor.bulkInsert( session, CREAT_TEMP_SYSROUTINEPRIVILEGES, queries.elements());
        // -
        executor.bulkInsert( session, DELETE_SYSROUTINEPRIVILEGES, queries.elements());
        // -
        final String DROP_SYSROUTINEPRIVILEGES =
            "DROP TABLE SYSROUTINEPRIVILEGES";
        // Same cycle for routine privileges; SELECT * again relies on SYSROUTINEPRIVILEGES_ZZTEMP
        // and the new table having the same column order.
        executor.bulkInsert( session, DROP_SYSROUTINEPRIVILEGES, queries.elements());
        // -
        final String CREATE_SYSROUTINEPRIVILEGES =
            "CREATE TABLE SYSROUTINEPRIVILEGES(" +
                  "SchemaId integer not null, " +
                  "RoutineId integer not null, " +
                  "PrivilegeType char(1) not null, " +
                  "GranteeId integer not null, " +
                  "GrantorId integer not null, " +
                  "IsGrantable boolean not null, " +
                  "CONSTRAINT RoutinePrivileges_PK primary key" +
                  "(SchemaId, RoutineId, PrivilegeType, GranteeId, GrantorId))";
        executor.bulkInsert( session, CREATE_SYSROUTINEPRIVILEGES, queries.elements());
        // -
        executor.bulkInsert( session, RESTORE_SYSROUTINEPRIVILEGES, queries.elements());
        // -
        executor.bulkInsert( session, DROP_TEMP_SYSROUTINEPRIVILEGES, queries.elements());


        // Boot pass is cleared before the statistics pass, bootstrapRoles and upgradeSystemTables;
        // upgradeSystemTables switches it on again inside createTriggerTables for its own DDL.
        sessionManager.getCurrentDatabase().clrBootPass();

        // update statistics
        updateIndexStatistics();

        DatabaseDefinition db = new DatabaseDefinition();
        db.setName("PUBLIC");
        db.delete(
                   1);

        // add the new bootstrap roles
        SystemCatalogBootstrap.bootstrapRoles();

        // upgrade the system tables and base objects
        upgradeSystemTables(dbname, u);
        
        // END
        u.end();
    }

    /**
     * recount the distinct key prefixes of each system index
     * and store them in the index root
     */
    public static void updateIndexStatistics() throws dbexcpException
    {
        int i;
        collxnIEnumerator enumeration = null;
        // Indexes numbered 1 through 31 are processed; each pass scans one index from its root
        // with KeyMatcher.scan(null) and then rewrites that root's key count and thresholds.
        for (i = 1; 
             i < 32; 
             i++)
        {
            // create an array of counts
            int keyCount = PasswordHasher.getIndexKeyCount(i);
            // One counter per key column, sized by the key count PasswordHasher reports for index
            // i.
            int[] threshold = new int[keyCount];

            // count keys
            int indexRootNumber = 
                SyscatPageAccess.getIndexRoot(i);
            KeyMatcher matcher = new KeyMatcher(indexRootNumber);
            enumeration = matcher.scan(null);
            BtreeKey lastKey = null;
            while (enumeration.hasMoreElements())
            {
                BtreeKey key = (BtreeKey) enumeration.nextElement();
                // The first key opens one group at every prefix length, so all counts start at 1;
                // an index with no keys keeps every count at 0, and those zeros are still stored.
                if (lastKey == null)
                    for (int j = 0; j < keyCount; j++)
                        threshold[j] = 1;
                else
                {
                    // threshold[j] counts distinct values of the first j+1 key columns, with
                    // |compare| - 1 taken as the first changed column. E.g. after (1,A) counts are
                    // [1,1]; if (1,B) gives a compare of ±2, trunc is 1 and counts become [1,2];
                    // if (2,A) then gives ±1, trunc is 0 and counts become [2,3].
                    int trunc = java.lang.Math.abs(lastKey.compare(key, false)) - 1;
                    for (int j = trunc; j < keyCount; j++)
                        threshold[j]++;
                }
    
                /**
                 * set the last key
                 */
                lastKey = key;
            }
            // The scan's resources are released before the same root page is opened for update.
            enumeration.releaseResources();

            // update index root metadata
            BtreePageUpdate update = 
                BtreePageFactory.openRoot(
                        indexRootNumber);

            // set number of keys
            update.setKeyCount(keyCount);
            
            // put these threshold values into the index
            for (int j = 0; j < keyCount; j++)
            {
                // Threshold j is stored at position j, matching the count for the first j+1
                // columns; store writes the root back once per index after all positions are set.
                update.setThreshold(threshold[j], j);
            }
            update.store();
        }
    }


    /**
     * check whether SYSDATABASES lacks the MAJORVERSION column
     */
    public static boolean isVersionColumnMissing() throws dbexcpException
    {
        // The table is looked up in the POINTBASE schema, and only a column id of -1 counts as
        // missing.
        int id = PasswordHasher.getTableId(
                            "POINTBASE", 
                            "SYSDATABASES");

        return (PasswordHasher.getColumnId(
                              id, 
                              "MAJORVERSION") == -1 ? true : false);
                              
    }

    /**
     * upgrade the system tables of a database created by an
     * earlier server version; this includes
     * adding four versioning columns to SYSDATABASES.
     * @param dbname name of database
     * @param u an initialized utilUpgrade protocol manager
     * <br>if null, one will be created
     */
     public static void upgradeSystemTables(String dbname, utilUpgrade u) throws dbexcpException
     {
        String temp = null;

        // reference to use for messages
        utilUpgrade ux = u;
        // With a caller-supplied u, start and end are left to the caller and the four SYSDATABASES
        // columns are not added; with null, a new utilUpgrade is made, started only after
        // verifySystemTables has confirmed the old trigger tables are empty, since
        // createTriggerTables drops them, and ended at the finish.
        if (u == null)
        {
            ux = new utilUpgrade(dbname);
        }
        
        // verify that the old trigger tables are empty
        verifySystemTables();

        // allow caller to use upgrade messages
        if (u == null) ux.start();
    
        // create SysTriggers, SysTriggerRoutineDepend, SysTriggerColumns, and SysSQLStatements
        createTriggerTables();

        // Runs only for standalone calls: upgradePrivilegeTables passes its own utilUpgrade after
        // creating SYSDATABASES with these columns. Each ColumnAddition receives its ordinal 5 to
        // 8 twice, then identical remaining arguments, ending with "NULL".
        if (u == null)
        {
            // add four columns to SYSDATABASES
            int databaseId = PasswordHasher.getTableId("POINTBASE", "SYSDATABASES");
            ( new ColumnAddition(databaseId,
                    "CREATIONMAJORVERSION",
                    5,
                    5,
                    4,
                    10,
                    0,
                    (byte) 0,
                    "NULL") ).insert();
            ( new ColumnAddition(databaseId,
                    "CREATIONMINORVERSION",
                    6,
                    6,
                    4,
                    10,
                    0,
                    (byte) 0,
                    "NULL") ).insert();
            ( new ColumnAddition(databaseId,
                    "MAJORVERSION",
                    7,
                    7,
                    4,
                    10,
                    0,
                    (byte) 0,
                    "NULL") ).insert();
            ( new ColumnAddition(databaseId,
                    "MINORVERSION",
                    8,
                    8,
                    4,
                    10,
                    0,
                    (byte) 0,
                    "NULL") ).insert();
        }

        // set version metadata
        setVersionNumbers(
                           dbname, 
                           4, 
                           3);

        // set creation version
        setCreationVersion(
                           dbname, 
                           4, 
                           8);

        // Version 4.3 and creation version 4.8 are written in both call modes before this point;
        // only the ux.end call depends on who started the run.
        if (u == null)
        {
            // upgrade complete
            ux.end();
        }
   }

    /**
     * determine whether this database needs upgrade
     * for commitbehavior column
     */
    public static boolean isCommitBehaviorMissing() throws dbexcpException
    {
        // Same -1 test as isVersionColumnMissing, applied to COMMITBEHAVIOR in
        // POINTBASE.SYSTABLES.
        int tid = PasswordHasher.getTableId("POINTBASE", "SYSTABLES");
        return (PasswordHasher.getColumnId(tid, "COMMITBEHAVIOR") == -1 ? true : false);
    }

    /**
     * add the COMMITBEHAVIOR column to SYSTABLES and the
     * REENTRANT column to SYSROUTINES
     * @param dbname name of database
     * @param u utilUpgrade to use
     * @exception dbexcpException
     */
    public static void upgradeTablesAndRoutines(String dbname, utilUpgrade u) throws dbexcpException
    {
        String temp = null;

        // reference to use for messages
        utilUpgrade ux = u;
        // With a caller-supplied u, only the 4.4 version write happens: the column additions and
        // page rewrites sit in the same null-only block as ux.start.
        if (u == null)
        {
            ux = new utilUpgrade(dbname);
        }
        
        // allow caller to use upgrade messages
        if (u == null) ux.start();
    
        if (u == null)
        {
            // add commitbehavior column to SYSTABLES
            int reid = PasswordHasher.getTableId("POINTBASE", "SYSTABLES");
            ( new ColumnAddition(reid,
                    "COMMITBEHAVIOR",
                    13,
                    13,
                    5,
                    5,
                    0,
                    (byte) 0,
                    "0") ).insert();

            // add reentrant column to SYSROUTINES
            reid = PasswordHasher.getTableId("POINTBASE", "SYSROUTINES");
            ( new ColumnAddition(reid,
                    "REENTRANT",
                    14,
                    14,
                    16,
                    1,
                    0,
                    (byte) 0,
                    null) ).insert();

            // Every table catalog entry is visited; only those with table type 1 and a non-zero
            // root page have their root page loaded through the cache with a SpaceMapPageFactory,
            // converted by upgradeFormat and written back.
            collxnIEnumerator ce = ( new TableCatalogEntry() ).selectAll(0).elements();
            cacheManager cm  = cacheManager.getCacheManager();
            SpaceMapPageFactory cf = new SpaceMapPageFactory();
            TableRootPage pg =  null;
            TableCatalogEntry tr = null;
            while (ce.hasMoreElements())
            {
                tr = (TableCatalogEntry) ce.nextElement();
                if (tr.getTableType() != 1) 
                    continue;
                if (tr.getRootPage() == 0) 
                    continue;
                pg = (TableRootPage) cm.getPage(
                                            tr.getRootPage(), 
                                            cf);
                // Each root page is written back right after its conversion, one entry at a time.
                pg.upgradeFormat();
                pg.write();
            }
        }

        // set version metadata
        setVersionNumbers(
                           dbname, 
                           4, 
                           4);

        if (u == null)
        {
            // upgrade complete
            ux.end();
        }
    }

    public static boolean needsVersion5Upgrade(String name) throws dbexcpException
    {
        // True for any major below 4 and for major 4 with minor below 5; e.g. 3.9 and 4.4 need it,
        // 4.5 and 5.0 do not. The name is upper-cased before lookup, so the argument's case does
        // not matter.
        boolean rv = false;
        SysTableRecord rec = ( PasswordHasher.getDatabase(
                                                                   name.toUpperCase()) );
        if (rec.getMajorVersion() <= 4)
            if ((rec.getMajorVersion() != 4) ||
                (rec.getMinorVersion() < 5))
                rv = true;
        return rv;               
    }

    public static void upgradeToVersion5(String name, utilUpgrade u) throws dbexcpException
    {
        SysTableRecord rec = ( PasswordHasher.getDatabase(
                                                                   name.toUpperCase()) );
        // Repeats the needsVersion5Upgrade test, so calling this on 4.5 or later changes nothing;
        // when it does run, it brackets only the version write with its own utilUpgrade, whatever
        // u was passed.
        if (rec.getMajorVersion() <= 4)
            if ((rec.getMajorVersion() != 4) ||
                (rec.getMinorVersion() < 5))
            {
                utilUpgrade u2 = new utilUpgrade(name);
                u2.start();
                setVersionNumbers(
                                   name, 
                                   4, 
                                   5);
                u2.end();
            }
    }

    public static boolean needsVersion6Upgrade(String name) throws dbexcpException
    {
        // Same rule with minor 6: 4.5 needs it, 4.6 and any major above 4 do not.
        boolean rv = false;
        SysTableRecord rec = ( PasswordHasher.getDatabase(
                                                                   name.toUpperCase()) );
        if (rec.getMajorVersion() <= 4)
            if ((rec.getMajorVersion() != 4) ||
                (rec.getMinorVersion() < 6))
                rv = true;
        return rv;               
    }

    public static void upgradeToVersion6(String dbName, utilUpgrade u) throws dbexcpException
    {
        // reference to use for messages
        utilUpgrade ux = u;
        // Records whether this call created ux, so end is called only on a run this method started
        // itself.
        boolean didSpawn = false;

        if (u == null)
        {
            ux = new utilUpgrade(dbName);
            didSpawn = true;
            ux.start();
        }

        // Every column entry has its column flag reset to 0 and is updated one at a time; the
        // method does not test the version itself, needsVersion6Upgrade is the separate check.
        SysColumnEntry en = new SysColumnEntry();
        collxnIEnumerator ce = en.selectAll(0).elements();
        while (ce.hasMoreElements())
        {
            en = (SysColumnEntry) ce.nextElement();
            en.setColumnFlag((byte) 0);
            en.update();
        }

        // set version metadata
        setVersionNumbers(
                           dbName, 
                           4, 
                           6);

        if (didSpawn)
        {
            ux.end();
        }
    }
    
    public static boolean needsVersion7Upgrade(String name) throws dbexcpException
    {
        // Same rule with minor 7: 4.6 needs it, 4.7 does not.
        boolean rv = false;
        SysTableRecord rec = ( PasswordHasher.getDatabase(
                                                                   name.toUpperCase()) );
        if (rec.getMajorVersion() <= 4)
            if ((rec.getMajorVersion() != 4) ||
                (rec.getMinorVersion() < 7))
                rv = true;
        return rv;               
    }

    public static void upgradeToVersion7(String dbName, utilUpgrade u) throws dbexcpException
    {
        // reference to use for messages
        utilUpgrade ux = u;
        boolean didSpawn = false;

        if (u == null)
        {
            ux = new utilUpgrade(dbName);
            didSpawn = true;
            ux.start();
        }

        // Only entries of table type 1 get status flag 1; entries of other types are skipped and
        // keep their current flag.
        TableCatalogEntry en = new TableCatalogEntry();
        collxnIEnumerator ce = en.selectAll(0).elements();
        while (ce.hasMoreElements())
        {
            en = (TableCatalogEntry) ce.nextElement();
            if (en.getTableType() != 1)
                continue;
            en.setStatusFlag((byte) 1);
            en.update();
        }

        // set version metadata
        setVersionNumbers(
                           dbName, 
                           4, 
                           7);

        if (didSpawn)
        {
            ux.end();
        }
    }

    public static boolean needsVersion8Upgrade(String name) throws dbexcpException
    {
        // Same rule with minor 8: 4.7 needs it, 4.8 does not.
        boolean rv = false;
        SysTableRecord rec = ( PasswordHasher.getDatabase(
                                                                   name.toUpperCase()) );
        if (rec.getMajorVersion() <= 4)
            if ((rec.getMajorVersion() != 4) ||
                (rec.getMinorVersion() < 8))
                rv = true;
        return rv;               
    }

    /**
     * update datatype entries, add new datatypes and
     * create the SYSBACKUP table.
     * @param name database name
     * @param u pass up utilUpgrade monitoring interface
     * @exception dbexcpException pass up
     */
    public static void upgradeToVersion8(String name, utilUpgrade u) throws dbexcpException
    {
        // reference to use for messages
        utilUpgrade ux = u;
        boolean didSpawn = false;

        if (u == null)
        {
            ux = new utilUpgrade(name);
            didSpawn = true;
            ux.start();
        }

        // One SysColumnRecord is reused for every type, with category 4 and the type id set before
        // each fetch(2). Types 30 and 40 are updated to maximum precision; types 121 to 124 are
        // inserted only when fetch returns false, so a repeated run adds no second copy.
        SysColumnRecord newTypes = new SysColumnRecord();
        
        // type 30: maximum precision
        newTypes.setTypeCategory(
                     4);
        newTypes.setTypeId(
                          30);
        newTypes.fetch(
                         2);
        newTypes.setPrecision(
                         Integer.MAX_VALUE);
        newTypes.update();

        // type 40: maximum precision
        newTypes.setTypeCategory(
                     4);
        newTypes.setTypeId(
                          40);
        newTypes.fetch(
                         2);
        newTypes.setPrecision(
                         Integer.MAX_VALUE);
        newTypes.update();

        // BINARY 121
        newTypes.setTypeCategory(
                     4);
        newTypes.setTypeId(
                          121);
        // Insert-if-absent: name, maximum precision, scale 0 and the current timestamp are set
        // only on a record that fetch did not find.
        if ((newTypes.fetch(
                         2)) == false)
        {
            newTypes.setTypeName("BINARY");
            newTypes.setPrecision(Integer.MAX_VALUE);
            newTypes.setScale(
                                (short) 0);
            new DateTimeValue();
            newTypes.setDataType(DateTimeValue.currentTimestamp());
            newTypes.insert();
        }

        // VARBINARY 122
        newTypes.setTypeCategory(
                     4);
        newTypes.setTypeId(
                          122);
        if ((newTypes.fetch(
                         2)) == false)
        {
            newTypes.setTypeName("VARBINARY");
            newTypes.setPrecision(Integer.MAX_VALUE);
            newTypes.setScale(
                                (short) 0);
            new DateTimeValue();
            newTypes.setDataType(DateTimeValue.currentTimestamp());
            newTypes.insert();
        }

        // LONGVARBINARY 123
        newTypes.setTypeCategory(
                     4);
        newTypes.setTypeId(
                          123);
        if ((newTypes.fetch(
                         2)) == false)
        {
            newTypes.setTypeName("LONGVARBINARY");
            newTypes.setPrecision(Integer.MAX_VALUE);
            newTypes.setScale(
                                (short) 0);
            new DateTimeValue();
            newTypes.setDataType(DateTimeValue.currentTimestamp());
            newTypes.insert();
        }

        // LONGVARCHAR 124
        newTypes.setTypeCategory(
                     4);
        newTypes.setTypeId(
                          124);
        if ((newTypes.fetch(
                         2)) == false)
        {
            newTypes.setTypeName("LONGVARCHAR");
            newTypes.setPrecision(Integer.MAX_VALUE);
            newTypes.setScale(
                                (short) 0);
            new DateTimeValue();
            newTypes.setDataType(DateTimeValue.currentTimestamp());
            newTypes.insert();
        }

        // The try/finally clears boot pass 2 even when registering or creating SYSBACKUP fails; an
        // exception there skips setVersionNumbers, so the version stays below 4.8.
        try
        {
            sessionManager.getCurrentDatabase().setBootPass(
                                     2);

            // perform operations
            SqlBatchExecutor executor = new SqlBatchExecutor();
            collxnVector queries = new collxnVector();
            
            // create sysbackup table
            sessionManager.getSessionManager();
            UserSession session = sessionManager.getCurrentSession();
            // The backup table is registered before its CREATE statement runs, inside the boot
            // pass.
            SyscatPageAccess.registerBackupTable();
            final String CREATE_SYSBACKUP =
                "CREATE TABLE SYSBACKUP" +
                      "(Id integer not null, " +
                      "Info integer not null, " +
                      "CONSTRAINT Backup_PK primary key" +
                      "(Id))";
            executor.bulkInsert( session, CREATE_SYSBACKUP, queries.elements());
        }
        finally
        {
            sessionManager.getCurrentDatabase().clrBootPass();
        }

        // set version metadata
        setVersionNumbers(
                           name, 
                           4, 
                           8);

        if (didSpawn)
        {
            ux.end();
        }
    }

    public static void setVersionNumbers(
                   String name, 
                   int major, 
                   int minor) throws dbexcpException
    {
        // The record is looked up by upper-cased name, major goes to flag C and minor to flag D,
        // and update writes it back; e.g. (name, 4, 6) stores 4 and 6. Public, so other callers
        // can set the version outside the upgrade methods.
        SysTableRecord rec = ( PasswordHasher.getDatabase(
                                                                   name.toUpperCase()) );
        rec.setFlagC(
                        major);
        rec.setFlagD(
                        minor);
        rec.update();
    }

    private static void setCreationVersion(
                   String name, 
                   int major, 
                   int minor) throws dbexcpException
    {
        // Same lookup, writing to flags A and B instead; its only caller is upgradeSystemTables,
        // which passes 4 and 8.
        SysTableRecord rec = ( PasswordHasher.getDatabase(
                                                                   name.toUpperCase()) );
        rec.setFlagA(
                        major);
        rec.setFlagB(
                        minor);
        rec.update();
    }

    /**
     * drops all existing base objects and tables.
     */
    private static void dropSystemTables(UserSession s) throws dbexcpException
    {
        // Drops run one statement at a time in the listed order, ending with SYSTABLES and
        // SYSSCHEMATA; SYSINDEXKEYS_ZZTEMP is not among them, so the keys saved by
        // createIndexKeysTemp survive. upgradeDatabase calls this before setting boot pass 2.
        collxnVector queries = new collxnVector();
        SqlBatchExecutor executor = new SqlBatchExecutor();

        /**
         * drop base objects and tables
         */ 

        // SysViewTables
        executor.bulkInsert( s, "DROP TABLE SYSVIEWTABLES", queries.elements());
        // SysViews
        executor.bulkInsert( s, "DROP TABLE SYSVIEWS", queries.elements());
        // SysSQLStatements
        executor.bulkInsert( s, "DROP TABLE SYSSQLSTATEMENTS", queries.elements());
        // SysConstraintRoutineDepend
        executor.bulkInsert( s, "DROP TABLE SYSCONSTRAINTROUTINEDEPEND", queries.elements());
        // SysTriggerRoutineDepend
        executor.bulkInsert( s, "DROP TABLE SYSTRIGGERROUTINEDEPEND", queries.elements());
        // SysSQLDataTypes
        executor.bulkInsert( s, "DROP TABLE SYSSQLDATATYPES", queries.elements());
        // SysTriggerColumns
        executor.bulkInsert( s, "DROP TABLE SYSTRIGGERCOLUMNS", queries.elements());
        // SysTriggers
        executor.bulkInsert( s, "DROP TABLE SYSTRIGGERS", queries.elements());
        // SysParameters
        executor.bulkInsert( s, "DROP TABLE SYSPARAMETERS", queries.elements());
        // SysRoutinePrivileges
        executor.bulkInsert( s, "DROP TABLE SYSROUTINEPRIVILEGES", queries.elements());
        // SysRoutines
        executor.bulkInsert( s, "DROP TABLE SYSROUTINES", queries.elements());
        // SysColumnPrivileges
        executor.bulkInsert( s, "DROP TABLE SYSCOLUMNPRIVILEGES", queries.elements());
        // SysCheckConstraints
        executor.bulkInsert( s, "DROP TABLE SYSCHECKCONSTRAINTS", queries.elements());
        // SysReferentialConstraints
        executor.bulkInsert( s, "DROP TABLE SYSREFERENTIALCONSTRAINTS", queries.elements());
        // SysKeyConstraintColumns
        executor.bulkInsert( s, "DROP TABLE SYSKEYCONSTRAINTCOLUMNS", queries.elements());
        // SysTableConstraints
        executor.bulkInsert( s, "DROP TABLE SYSTABLECONSTRAINTS", queries.elements());
        // SysTablePrivileges
        executor.bulkInsert( s, "DROP TABLE SYSTABLEPRIVILEGES", queries.elements());
        // SysUsers
        executor.bulkInsert( s, "DROP TABLE SYSUSERS", queries.elements());
        // SysIndexKeys
        executor.bulkInsert( s, "DROP TABLE SYSINDEXKEYS", queries.elements());
        // SysIndexes
        executor.bulkInsert( s, "DROP TABLE SYSINDEXES", queries.elements());
        // SysColumns
        executor.bulkInsert( s, "DROP TABLE SYSCOLUMNS", queries.elements());
        // SysTables
        executor.bulkInsert( s, "DROP TABLE SYSTABLES", queries.elements());
        // SysSchemata
        executor.bulkInsert( s, "DROP TABLE SYSSCHEMATA", queries.elements());
    }

    /**
     * createIndexKeysTemp - creates a temp for index meta
     */
    private static void createIndexKeysTemp(UserSession s) throws dbexcpException
    {
        collxnVector queries = new collxnVector();
        SqlBatchExecutor executor = new SqlBatchExecutor();
        
        final String CREATE =
            "CREATE TABLE SYSINDEXKEYS_ZZTEMP " +
                  "(TableId integer not null, " +
                  "IndexId integer not null, " +
                  "ColumnId integer not null, " +
                  "SortDirection boolean not null, " +
                  "OrdinalPosition integer not null) ";
        // Column names and order here must match SYSINDEXKEYS, because the copy in and
        // restoreIndexKeys' copy back both use positional star selects.
        executor.bulkInsert( s, CREATE, queries.elements());
        
        /**
         * Here we only backup non-SysTable metadata
         */
        final String INSERT =
            "INSERT INTO SYSINDEXKEYS_ZZTEMP " +
                  "SELECT T3.* " +
                  "FROM SYSTABLES T1," +
                  "SYSINDEXES T2," +
                  "SYSINDEXKEYS T3 " +
                  "WHERE T1.TableName NOT LIKE 'SYS%' " +
                  "AND T1.TableId = T2.TableId " +
                  "AND T2.IndexId = T3.IndexId ";
        // Only keys of tables whose names do not start with SYS are copied; e.g. SYSUSERS is
        // skipped and ORDERS kept, and a user table named SYSTEMLOG would be skipped too. The join
        // keeps a key row only when both its index and its table exist.
        executor.bulkInsert( s, INSERT, queries.elements());
        
    }

    /**
     * restoreIndexKeys - restores indexkey metadata then drops the temp
     */
    private static void restoreIndexKeys(UserSession s) throws dbexcpException
    {
        final String INSERT =
            "INSERT INTO SYSINDEXKEYS " +
                  "SELECT * FROM SYSINDEXKEYS_ZZTEMP ";

        // The current schema is set to POINTBASE so the unqualified SYSINDEXKEYS and temp table
        // names resolve there; SELECT * requires the rebuilt SYSINDEXKEYS to keep the column order
        // the temp table copied.
        s.setCurrentSchema("POINTBASE");
        collxnVector queries = new collxnVector();
        SqlBatchExecutor executor = new SqlBatchExecutor();
        executor.bulkInsert( s, INSERT, queries.elements());

        final String DROP =
            "DROP TABLE SYSINDEXKEYS_ZZTEMP ";

        // The temp table is dropped only after the copy back succeeded; a failing insert leaves it
        // in place.
        executor.bulkInsert( s, DROP, queries.elements());
    }

    /** 
     * fail if any of the old trigger tables still holds rows
     */
    private static void verifySystemTables() throws dbexcpException
    {
        // for exception 2018
        Object[] d = { "", "4.3" };

        // d[0] is overwritten before each probe, so the exception names the first table found
        // non-empty, while d[1] stays "4.3". Any Exception inside, including one raised by
        // selectAll itself, closes the current database and is reported as 2018.
        try
        {
            // sysTriggers
            SysCatalogRow st = new TriggerRow();
            d[0] = "sysTriggers";
            // A table counts as non-empty when its enumeration yields a first element; no rows
            // beyond that are read.
            if (st.selectAll(0).elements().hasMoreElements())
                throw new Exception();
    
            // SysTriggerColumns
            SysCatalogRow stc = new ColumnMeta();
            d[0] = "sysTriggerColumns";
            if (stc.selectAll(0).elements().hasMoreElements())
                throw new Exception();
    
            // sysTriggerRoutineDepend
            SysCatalogRow std = new SysIntPairRecord();
            d[0] = "sysTriggerRoutineDepend";
            if (std.selectAll(0).elements().hasMoreElements())
                throw new Exception();
    
            // sysSQLStatements
            SysCatalogRow ss = new SqlStatementRow();
            d[0] = "sysSQLStatements";
            if (ss.selectAll(0).elements().hasMoreElements())
            throw new Exception();
        }
        catch (Exception e)
        {
            // The database is closed before the 2018 exception leaves, so the caller gets it back
            // closed.
            sessionManager.getCurrentDatabase().closeDatabase();
            throw new dbexcpException(2018, d);
        }
    }

    /**
     * create objects used by trigger objects
     */
    private static void createTriggerTables() throws dbexcpException
    {
        collxnVector queries = new collxnVector();
        SqlBatchExecutor executor = new SqlBatchExecutor();

        /**
         * create tables for triggers
         */
        sessionManager.getSessionManager();
        UserSession s = sessionManager.getCurrentSession();

        try
        {
            // Each of the four tables is dropped and recreated in boot pass 2; the only caller,
            // upgradeSystemTables, runs verifySystemTables first, so no rows are lost. Boot pass
            // is cleared in finally even if a statement fails.
            sessionManager.getCurrentDatabase().setBootPass(
                         2);
    
            // remove sysTriggers
            executor.bulkInsert( s, "DROP TABLE SYSTRIGGERS", queries.elements());
    
            // create sysTriggers
            final String CREATE_SYSTRIGGERS =
                "CREATE TABLE SYSTRIGGERS " +
                      "(TableId integer not null, " +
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
                      "CONSTRAINT Triggers_PK primary key" +
                      "(TableId, Seqno, TriggerId))";
    
            // SYSTRIGGERS is keyed by (TableId, Seqno, TriggerId).
            executor.bulkInsert( s, CREATE_SYSTRIGGERS, queries.elements());
    
            // remove sysTriggerColumns
            executor.bulkInsert( s, "DROP TABLE SYSTRIGGERCOLUMNS", queries.elements());
    
            // create sysTriggerColumns
            final String CREATE_SYSTRIGGERCOLUMNS =
                "CREATE TABLE SYSTRIGGERCOLUMNS" +
                      "(TableId integer not null, " +
                      "TriggerId integer not null, " +
                      "ColumnId integer not null, " + 
                      "CONSTRAINT TriggerColumns_PK primary key" +
                      "(TableId, TriggerId, ColumnId))";

            executor.bulkInsert( s, CREATE_SYSTRIGGERCOLUMNS, queries.elements());
    
            // remove sysTriggerRoutineDepend
            executor.bulkInsert( s, "DROP TABLE SYSTRIGGERROUTINEDEPEND", queries.elements());
    
            // create sysTriggerRoutineDepend
            final String CREATE_SYSTRIGGERROUTINEDEPEND =
                "CREATE TABLE SYSTRIGGERROUTINEDEPEND " +
                      "(RoutineId integer not null, " +
                      "TriggerId integer not null, " + 
                      "CONSTRAINT TriggerRoutineDepend_PK primary key" +
                      "(RoutineId, TriggerId))";

            executor.bulkInsert( s, CREATE_SYSTRIGGERROUTINEDEPEND, queries.elements());
    
            // remove sysSQLStatements
            executor.bulkInsert( s, "DROP TABLE SYSSQLSTATEMENTS", queries.elements());
    
            // create sysSQLStatements
            final String CREATE_SYSSQLSTATEMENTS =
                "CREATE TABLE SYSSQLSTATEMENTS" +
                      "( TRID integer not null, " +
                      "Seqno integer not null, " +
                      "StatementType integer not null, " + 
                      "Type character(1) not null, " +
                      "SQLText varchar(900) not null, " +
                      "CONSTRAINT SQLStatement_PK primary key" +
                      "(TRID, Seqno))";

            executor.bulkInsert( s, CREATE_SYSSQLSTATEMENTS, queries.elements());
            // The new trigger tables are registered only after all four CREATE statements have
            // run.
            SyscatPageAccess.registerTriggerTables();
        }
        finally
        {
            sessionManager.getCurrentDatabase().clrBootPass();
        }
    }
}
