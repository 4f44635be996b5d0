/*
 * Creates, opens or recreates a database on disk according to a create mode, and holds the static
 * steps that bring an older catalog up to the current version. execute normalizes the credentials,
 * works inside a temporary internal session, and branches on whether the database file exists and
 * on createMode, calling openDatabase, createDatabase and closeCurrentDatabase. It reports a fresh
 * database through isCreated and a non-fatal outcome through getError. initCatalog and
 * finishCreate are separate public steps that execute does not call. The static upgrade methods
 * share majorVersion and minorVersion, which only checkVersion loads, so checkVersion must run
 * before any isVersionBelow or needsPublicUserFix test; each upgrade step records its version with
 * setVersion.
 */
package com.taldevex.cdbase;

import com.taldevex.btree.BTree;
import com.taldevex.btree.BTreeStatsFactory;
import com.taldevex.btree.BTreeStatsWriter;
import com.taldevex.btree.BTreeTuple;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.command.SqlExecutor;
import com.taldevex.database.database;
import com.taldevex.database.databaseManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.def.DefinitionStatement;
import com.taldevex.def.ParsedDefinition;
import com.taldevex.dpage.PageZero;
import com.taldevex.dpage.PageZeroFactory;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.exclude.excludeList;
import com.taldevex.file.EncryptedDbFile;
import com.taldevex.file.FileUtils;
import com.taldevex.parse.parseToken;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.startup.StartupManager;
import com.taldevex.starttxn.StartTxnCommand;
import com.taldevex.syscat.AuthorizationEntry;
import com.taldevex.syscat.CatalogIds;
import com.taldevex.syscat.CatalogRecordBase;
import com.taldevex.syscat.ColumnDescriptor;
import com.taldevex.syscat.ConstraintDescriptor;
import com.taldevex.syscat.ConstraintDescriptor2;
import com.taldevex.syscat.IndexColumnDescriptor;
import com.taldevex.syscat.SysColumnEntry;
import com.taldevex.syscat.SysConstraintEntry;
import com.taldevex.syscat.SysDependencyRow;
import com.taldevex.syscat.SysIndexColumn;
import com.taldevex.syscat.SysNamedTypeRow;
import com.taldevex.syscat.SysTableEntry;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.table.PageFilter;
import com.taldevex.table.TableControlPage;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.util.SyscatConverter;
import com.taldevex.util.utilUpgrade;
import com.taldevex.wal.WalPosition;

import java.io.IOException;
import java.util.Random;

public class CreateDatabaseCommand extends Command {

    /**
     * Parsed form of the statement; initCatalog stores its definition string in the catalog entry,
     * and setStatement and setParsedToken replace its parts.
     */
    private ParsedDefinition statement;
    /**
     * Taken from the constructor or from the statement token in setStatement; execute checks its
     * first character.
     */
    private String databaseName;
    /**
     * Both credentials may be rewritten to upper case by execute, and the getters return the
     * rewritten values afterwards.
     */
    private String userName;
    private String password;
    /**
     * Chooses the branch in execute; 2 is the default for the no-argument constructor. Modes 1 and
     * 2 create a missing file, modes other than 0 and 1 recreate an existing one, and mode 1 also
     * recreates an existing file that could not be opened.
     */
    private int createMode = 2;
    /**
     * Reset to false at the start of execute and set only from the result of createDatabase.
     */
    private boolean created = false;
    /**
     * A condition reported without throwing, one of codes 1018, 1019 or 1026 set by execute, or
     * null. execute does not reset it, so a second run keeps an earlier value unless a new one is
     * set.
     */
    private dbexcpException error = null;

    /**
     * Version of the open database as loaded by checkVersion and shared by every static version
     * test. Both stay 0 until checkVersion runs; with 0.0 every isVersionBelow test returns true
     * and needsPublicUserFix goes on to its catalog lookup.
     */
    private static int majorVersion = 0, minorVersion = 0;

    /**
     * Leaves the name and credentials null; setStatement supplies the name, and execute calls
     * methods on both userName and databaseName, so they must be set before it runs.
     */
    public CreateDatabaseCommand() {
        statement = new ParsedDefinition();
    }

    /**
     * Wraps the name in a token so that the statement's definition string is the database name
     * that initCatalog later records; the second token is left empty.
     */
    public CreateDatabaseCommand(String databaseName, String userName,
    String password, int createMode) throws dbexcpException {
        this.userName = userName;
        this.password = password;

        this.databaseName = databaseName;
        parseToken token = new parseToken(); token.setStringValue(databaseName);
        parseToken token2 = new parseToken();
        statement = new ParsedDefinition(new DefinitionStatement(token),
                                         token2);
        this.createMode = createMode;
    }

    /**
     * Runs in three phases: credential normalization, a check on the first character of the name,
     * then a branch on file existence and createMode inside an internal session. Trace for an
     * existing, closed file with mode 2: the exclude list is checked, the database is opened, the
     * user is checked and, unless an administrator, must match the recorded owner, the database is
     * closed, 1019 is recorded and createDatabase rebuilds it.
     */
    public void execute() throws dbexcpException {
        created = false;

        // Properties are merged and applied first, because the case-folding flag below is read
        // from the process properties.
        dbgaMain.mergeIniProps();
        dbgaMain.setProcessProps();

        // With the flag on, both name and password are upper-cased; with it off only the two
        // reserved user names are rewritten to their upper-case spelling, so the exact equals test
        // further down still matches a mixed-case spelling of the administrator name.
        if (dbgaMain.getProcessIniProps().getBooleanValue(
                                         "connection.convertUserInfoToUppercase")) {
            userName = userName.toUpperCase();
            password = password.toUpperCase();
        } else {
            if (userName.equalsIgnoreCase("PBPUBLIC"))
                userName = "PBPUBLIC";
            else if (userName.equalsIgnoreCase("PBSYSADMIN"))
                userName = "PBSYSADMIN";
        }

        // A name may not start with any of these four characters. Example: "./db" fails on '.',
        // and the exception carries the name, the character in quotes and the whole set as one
        // string. An empty name makes charAt throw StringIndexOutOfBoundsException before this
        // check.
        char[] specialChars = { '.', '*', '/', '\\' };
        char c = databaseName.charAt(0);

        for (int i = 0; i < specialChars.length; i++) {

            if (c == specialChars[i]) {
                throw new dbexcpException(90007, new Object[]{databaseName, "\""
                                          + specialChars[i] + "\"", new String(specialChars) });
            }
        }

        // create an internal system administrator session here
        sessionManager.getSessionManager().addSession(
                "INTERNAL_SYSTEM_ADMINISTRATOR", "POINTBASE_06012001",
                databaseName);
        // The internal session added above is now current; every later step of execute runs under
        // it, and the finally block removes it again on success and on any exception.
        sessionManager.getCurrentSession().setResultLimit(2);

        database db =
                databaseManager.getDatabaseManager().getDatabase(databaseName);

        try {
            // The existence of the file at this path, built from the name and the database.home
            // property, decides the outer branch; an IOException anywhere in the try is rethrown
            // as code 25419 with its message.
            String dbname = EncryptedDbFile.fileName(databaseName,
                                                     db.getDbProps().getStrValue("database.home"));

            if(!FileUtils.exists(dbname)) {
                // Missing file: modes 1 and 2 create it after the exclude-list check, while any
                // other mode only tries to open it and leaves created false.
                if(createMode != 1 && createMode != 2) {
                    openDatabase();
                } else {
                    // The exclude list gates both creating a missing file and recreating an
                    // existing one; a refusal throws 90003 with the name.
                    if (!excludeList.getExcludeList().canDatabaseBeCreated())
                        throw new dbexcpException(90003,
                                                  new Object[]{databaseName});

                    created = createDatabase(databaseName);
                }
            } else { // dbname exists
                // Existing file with a mode other than 0 and 1 means recreation, which is refused
                // with 15033 while databaseManager reports the database open.
                if ((createMode != 0) && (createMode != 1)) {

                    if (!excludeList.getExcludeList().canDatabaseBeCreated())
                        throw new dbexcpException(90003,
                                                  new Object[]{databaseName});
                    if(databaseManager.isDatabaseOpen(databaseName)) {
                        throw new dbexcpException(15033, new Object[]{ databaseName });
                    } else {
                        // The database is opened only to authorize the recreation; if it cannot be
                        // opened, 1026 is recorded and recreation proceeds without any user or
                        // owner check.
                        if(openDatabase()){
                            // checkSessionUser runs first; the internal administrator and the
                            // reserved administrator name then skip the owner comparison.
                            SystemCatalog.checkSessionUser(userName, password);
                            // the system administrator or the owner of the database may recreate it
                            if (userName.equals("INTERNAL_SYSTEM_ADMINISTRATOR") ||
                            userName.equals("PBSYSADMIN")){
                                // do nothing
                            } else {
                                // The owner name lives in the default-value field of the
                                // database's catalog entry, as initCatalog writes it. An empty
                                // owner, as upgradePrivilegeTables leaves it, lets any user who
                                // passed checkSessionUser recreate the database.
                                SysColumnEntry dbentry = SystemCatalog.getLastEntryByName(databaseName);
                                String dbOwnerName = dbentry.getDefaultValue();
                                if (!dbOwnerName.equals("") && !userName.equals(dbOwnerName)){
                                    throw new dbexcpException (15088);
                                }
                            }

                            // Closed before createDatabase deletes and rebuilds the database.
                            closeCurrentDatabase();

                            setError(new dbexcpException(1019,
                                                         new Object[]{databaseName}));
                        } else {
                            setError(new dbexcpException(1026, new Object[]{databaseName}));
                        }

                        created = createDatabase(databaseName);
                    }
                } else {
                    // ensure that the user that is connected is one that
                    // is allowed to perform this operation
                    if (openDatabase()) {

                        // Mode 0 or 1 with an existing file that opens: only the user is checked,
                        // and mode 1 records 1018 and leaves the database open instead of
                        // recreating it.
                        SystemCatalog.checkSessionUser(userName, password);
                        if (createMode == 1) {
                            setError(new dbexcpException(1018,
                                                         new Object[]{databaseName}));
                        }
                    } else {
                        // The open failed: mode 0 throws 90008, while mode 1 records 1026 and
                        // recreates. The exclude list is not consulted on this path.
                        if (createMode != 1) {
                            throw new dbexcpException(
                                    90008,
                                    new Object[]{databaseName});
                        }

                        // fall through, db is not open and it exists
                        // avoid double hit on the exclude list and just force
                        // it here
                        setError(new dbexcpException(1026,
                                                     new Object[]{databaseName}));

                        created = createDatabase(databaseName);
                    }
                }
            }
        } catch (IOException e) {
            throw new dbexcpException(25419, e.getMessage());

        } finally {
            // Runs after success and after any exception, so the internal session added at the
            // start does not outlive execute.
            sessionManager.getSessionManager().deleteSession(false);

        }
    }

    public boolean isCreated() {
        return created;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Acts on the session manager's current database rather than looking the database up by
     * databaseName.
     */
    private void closeCurrentDatabase() throws dbexcpException {
        sessionManager.getCurrentDatabase().closeDatabase();
    }

    /**
     * Deletes any existing files for the name, creates the database anew and sets boot pass 1 on
     * the now current database. A failure of the delete is printed and ignored, so a missing or
     * partly removed database does not stop creation. The method either returns true or throws.
     */
    private boolean createDatabase(String dbname) throws dbexcpException {
        int bootPass = 0;

        //delete all the files associated with dbname
        try {
            databaseManager.deleteDatabase(dbname);
        } catch (dbexcpException e) {
            e.printStackTrace();
        }


        databaseManager.createDatabase(dbname);

        sessionManager.getCurrentDatabase().setBootPass(1);

        return true;
    }

    /**
     * Shared cache manager used by initCatalog and finishCreate.
     */
    private cacheManager getCache() {
        return cacheManager.getCacheManager();
    }

    private void setError(dbexcpException error) {
        this.error = error;
    }

    /**
     * Returns the condition recorded by execute, or null if none was set.
     */
    public dbexcpException getError() {
        return error;
    }

    public int getCommandId() {
        return 7;
    }

    /**
     * Opens the named database while holding the lock of its database object, so two callers
     * cannot open the same object at once. The returned flag comes from db.openDatabase, and
     * execute treats it as whether the database opened for its user check. On failure a database
     * that is still not open is removed from the manager before the exception is rethrown.
     */
    public boolean openDatabase() throws dbexcpException {
        database db =
                databaseManager.getDatabaseManager().getDatabase(databaseName);

        synchronized (db) {
            boolean userFound = false;

            try {
                userFound = db.openDatabase(databaseName, false, true);
            } catch (dbexcpException dbx) {
                if (!db.isDatabaseOpen()) {
                    databaseManager.getDatabaseManager().removeDbObj(
                            databaseName);
                }
                throw dbx;
            }
            return userFound;
        }
    }

    /**
     * Records the new database in the catalog inside its own transaction and makes it durable. The
     * entry reuses column fields: position holds a random id from Math.abs, default value the
     * owner, data type the creation time, check expression the statement text, max length and
     * flags the version 5.3 that checkVersion reads back, and precision and scale the creation
     * version 5.3 that setCreationVersion also writes.
     */
    public void initCatalog() throws dbexcpException {
        (new StartTxnCommand()).execute();

        // Record the fact that the database has been created in the system table
        SysColumnEntry column = new SysColumnEntry();

        // The database id is a random number
        column.setName(databaseName);
        column.setPosition(Math.abs((new Random()).nextInt()));
        column.setDefaultValue(userName);
        new DateTimeValue();
        column.setDataType(DateTimeValue.currentTimestamp());
        column.setCheckExpr(statement.getDefinition().getStringValue());
        column.setMaxLength(5);
        column.setFlags(3);
        column.setPrecision(5);
        column.setScale(3);

        column.insert();


        // force the changes to stable storage
        getCache().writeAllBuffersAndCheckpoint();

        // Buffers are written and checkpointed once before startup preparation and the commit, and
        // once more after the commit, so both the inserted entry and the committed state reach
        // stable storage.
        StartupManager.prepareStartup();

        (new transxnCommit()).execute();

        getCache().writeAllBuffersAndCheckpoint();
    }

    /**
     * Marks creation finished in the cache manager; separate from initCatalog and not called by
     * execute.
     */
    public void finishCreate() throws dbexcpException {
        getCache().setDbCreateFinished();
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Also takes the database name from the statement's token; the ParsedDefinition it updates
     * must already exist, which both constructors ensure.
     */
    public void setStatement(DefinitionStatement statement) {
        this.statement.setDefinitionStatement(statement);
        databaseName = statement.getToken().getStringValue();
    }

    public void setParsedToken(parseToken token) {
        this.statement.setDefinitionToken(token);
    }


    /**
     * Loads the stored version into the shared static fields and refuses a database newer than 5.3
     * with 2028. Example: 5.3 and 4.8 pass, while 5.4 and 6.0 throw. The name is upper-cased
     * before the lookup, so any case of the name finds the entry.
     */
    public static void checkVersion(String user) throws dbexcpException {
        SysColumnEntry dbEntry = SystemCatalog.getLastEntryByName(
                user.toUpperCase());
        majorVersion = dbEntry.getMaxLength();
        minorVersion = dbEntry.getFlags();

        if ((5 < majorVersion) ||
                (5 == majorVersion &&
                3 < minorVersion)) {
            throw new dbexcpException(2028);
        }
    }

    /**
     * True when the lookup of SYSTABLES in the system schema does not report schema id 2.
     */
    public static boolean isSysTablesAbsent() throws dbexcpException {

        if (SystemCatalog.findTableByNames(
                "POINTBASE",
                "SYSTABLES").getSchemaId() != 2) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the system catalog inside one utilUpgrade. User index keys are saved first, because
     * the save reads SYSTABLES, SYSINDEXES and SYSINDEXKEYS, which dropSystemTables then removes.
     * Boot pass 2 and prepareStartup come between the drop and the restore; the restore copies the
     * saved keys into SYSINDEXKEYS and drops the temporary table, and convertSyscatCatalog runs
     * last before end.
     */
    public static void upgradeCatalog(String user) throws dbexcpException {
        utilUpgrade uu = new utilUpgrade(user);
        uu.start();

        backupIndexKeys(sessionManager.getSessionManager().
                        getCurrentSession());
        dropSystemTables(sessionManager.getSessionManager().
                         getCurrentSession());

        sessionManager.getCurrentDatabase().setBootPass(2);

        StartupManager.prepareStartup();

        restoreIndexKeys(sessionManager.getSessionManager().getCurrentSession());

        SyscatConverter.convertSyscatCatalog();

        uu.end();
    }

    /**
     * Returns true if the column ISINSERTABLE is present.
     */
    public static boolean hasIsInsertableColumn() throws dbexcpException {
        // getEntryIdByName returns -1 when no entry with that name exists under id 27.
        return (SystemCatalog.getEntryIdByName(27,
                                               "ISINSERTABLE") != -1);
    }

    /**
     * Drops and recreates SYSVIEWS and SYSVIEWTABLES empty, with boot pass 2 set around the DDL
     * and cleared before end. Existing view rows are lost, since nothing copies them first.
     */
    public static void createViewTables(String user) throws dbexcpException {

        utilUpgrade uu = new utilUpgrade(user);
        uu.start();

        sessionManager.getSessionManager();
        Session session = sessionManager.getCurrentSession();

        sessionManager.getCurrentDatabase().setBootPass(2);

        // An empty vector supplies the parameter enumeration for each statement, none of which
        // take parameters.
        final collxnVector empty = new collxnVector();
        SqlExecutor sqe = new SqlExecutor();

        // Both drops run before the creates, SYSVIEWTABLES first.
        sqe.execute(session, "DROP TABLE SYSVIEWTABLES", empty.elements());
        sqe.execute(session, "DROP TABLE SYSVIEWS", empty.elements());

        sqe.execute(session,
                    "CREATE TABLE SYSVIEWS"
                    + "(SchemaId integer not null, "
                    + "ViewName varchar(128) not null, "
                    + "ViewId integer not null, "
                    + "IsUpdatable boolean not null, "
                    + "CheckOption char(1) default 'N' not null, "
                    + "ViewDefinition varchar(874) not null, "
                    + "CONSTRAINT Views_PK PRIMARY KEY(SchemaId, ViewName)"
                    + ")", empty.elements());

        sqe.execute(session, "CREATE TABLE SYSVIEWTABLES"
                    + "(ViewSchemaId integer not null, "
                    + "ViewId integer not null, "
                    + "TableSchemaId integer not null, "
                    + "TableId integer not null, "
                    + "TableColumnId integer not null, "
                    + "CONSTRAINT ViewTables_PK PRIMARY KEY"
                    + "(ViewSchemaId, ViewId, TableSchemaId, TableId, "
                    + "TableColumnId)"
                    + ")", empty.elements());

        sessionManager.getCurrentDatabase().clrBootPass();

        uu.end();
    }

    /**
     * Needs the static version from checkVersion. Databases at 4.2 or later never need the fix;
     * older ones need it only when a constraint descriptor named PUBLIC exists and its table id is
     * 5. Example: 4.1 with such an entry gives true, 4.2 gives false without any lookup.
     */
    public static boolean needsPublicUserFix() throws dbexcpException {

        if ((majorVersion > 4 || (majorVersion == 4 && minorVersion >= 2))) {

            return false;
        }

        ConstraintDescriptor sc = new ConstraintDescriptor();
        sc.setName("PUBLIC");
        if (sc.fetchMatching(1)) {
            if (sc.getTableId() == 5) {

                return true;
            }
        }


        return false;
    }

    /**
     * Moves the user and privilege tables to a new layout and adds SYSDATABASES within one
     * utilUpgrade. Each rebuilt table follows the same cycle: create a temporary copy, copy the
     * rows in, delete them from the original, drop it, create it with the new definition, copy the
     * rows back and drop the copy. The method ends by setting the versions through
     * addVersionColumns.
     */
    public static void upgradePrivilegeTables(String user) throws
            dbexcpException {

        final String userTemp = "CREATE TABLE SYSUSERS_ZZTEMP (UserName varchar(128) not null, UserId integer not null not null, Password varchar(128) not null, Creation timestamp not null, DefaultPath varchar(900) not null) ";
        final String insertIntoTempUser = "INSERT INTO SYSUSERS_ZZTEMP SELECT UserName, UserId, Password, Creation, DefaultPath FROM SYSUSERS";
        final String deleteFromUser = "DELETE FROM SYSUSERS";
        // Rows for these three names are left out of the new SYSUSERS; every other row gets an
        // empty string as DefaultRoleName.
        final String insertFromTempUser = "INSERT INTO SYSUSERS SELECT UserName, UserId, Password, Creation, DefaultPath, '' FROM SYSUSERS_ZZTEMP WHERE UserName <> 'PUBLIC' AND UserName <> 'INTERNAL_SYSTEM_ADMINISTRATOR_24917' AND UserName <> 'INTERNAL_SYSTEM_ADMINISTRATOR' ";
        final String dropTempUser = "DROP TABLE SYSUSERS_ZZTEMP ";

        final String tablePriviTemp = "CREATE TABLE SYSTABLEPRIVILEGES_ZZTEMP (SchemaId integer not null, TableId integer not null, PrivilegeType char(1) not null, GranteeId integer not null, GrantorId integer not null, IsGrantable boolean not null) ";
        final String insertIntoTempTablePrivi = "INSERT INTO SYSTABLEPRIVILEGES_ZZTEMP SELECT SchemaId, TableId, PrivilegeType, GranteeId, GrantorId, IsGrantable FROM SYSTABLEPRIVILEGES";
        final String deleteFromTablePrivi = "DELETE FROM SYSTABLEPRIVILEGES";
        final String insertFromTempTablePrivi = "INSERT INTO SYSTABLEPRIVILEGES SELECT * FROM SYSTABLEPRIVILEGES_ZZTEMP ";
        final String dropTempTablePrivi = "DROP TABLE SYSTABLEPRIVILEGES_ZZTEMP ";

        final String colPriviTemp = "CREATE TABLE SYSCOLUMNPRIVILEGES_ZZTEMP (SchemaId integer not null, TableId integer not null, ColumnId integer not null, PrivilegeType char(1) not null, GranteeId integer not null, GrantorId integer not null, IsGrantable boolean not null) ";
        final String insertIntoColPrivi = "INSERT INTO SYSCOLUMNPRIVILEGES_ZZTEMP SELECT SchemaId, TableId, ColumnId, PrivilegeType, GranteeId, GrantorId, IsGrantable FROM SYSCOLUMNPRIVILEGES";
        final String deleteFromColPrivi = "DELETE FROM SYSCOLUMNPRIVILEGES";
        final String insertFromTempColPrivi = "INSERT INTO SYSCOLUMNPRIVILEGES SELECT * FROM SYSCOLUMNPRIVILEGES_ZZTEMP ";
        final String dropTempColPrivi = "DROP TABLE SYSCOLUMNPRIVILEGES_ZZTEMP ";

        final String routinePriviTemp = "CREATE TABLE SYSROUTINEPRIVILEGES_ZZTEMP (SchemaId integer not null, RoutineId integer not null, PrivilegeType char(1) not null, GranteeId integer not null, GrantorId integer not null, IsGrantable boolean not null) ";
        final String insertIntoTempRoutinePrivi = "INSERT INTO SYSROUTINEPRIVILEGES_ZZTEMP SELECT SchemaId, RoutineId, PrivilegeType, GranteeId, GrantorId, IsGrantable FROM SYSROUTINEPRIVILEGES";
        final String deleteFromRoutinePrivi = "DELETE FROM SYSROUTINEPRIVILEGES";
        final String insertFromTempRoutinePrivi = "INSERT INTO SYSROUTINEPRIVILEGES SELECT * FROM SYSROUTINEPRIVILEGES_ZZTEMP ";
        final String dropTempRoutinePrivi = "DROP TABLE SYSROUTINEPRIVILEGES_ZZTEMP ";

        utilUpgrade uu = new utilUpgrade(user);
        uu.start();
        sessionManager.getSessionManager();
        Session session = sessionManager.getCurrentSession();

        final collxnVector empty = new collxnVector();
        SqlExecutor sqe = new SqlExecutor();

        // A catalog entry named DEMO is deleted when present.
        SysColumnEntry se = new SysColumnEntry();
        se.setName("DEMO");
        if (se.fetchMatching(1)) {
            se.delete();
        }

        // The database's own entry gets a new random id and an empty owner, which the owner check
        // in execute then treats as no owner.
        SysColumnEntry sce = SystemCatalog.getLastEntryByName(user);
        sce.setPosition(Math.abs((new Random()).nextInt()));
        sce.setDefaultValue("");
        sce.updateRecord();

        // Create Temp tables
        sqe.execute(session, userTemp, empty.elements());
        // The four temporary tables are created before boot pass 2 is set; the tables that replace
        // catalog tables are created after it.
        sqe.execute(session, tablePriviTemp, empty.elements());
        sqe.execute(session, colPriviTemp, empty.elements());
        sqe.execute(session, routinePriviTemp, empty.elements());

        sessionManager.getCurrentDatabase().setBootPass(2);
        // Create the SYSDATABASES table

        sqe.execute(session, "CREATE TABLE SYSDATABASES("
                    + "DatabaseName varchar(128) not null, "
                    + "DatabaseId integer not null, "
                    + "OwnerName varchar(128) not null, "
                    + "Creation timestamp not null, "
                    + "Location varchar(900) not null, "
                    + "CreationMajorVersion int not null, "
                    + "CreationMinorVersion int not null, "
                    + "MajorVersion int not null, "
                    + "MinorVersion int not null, "
                    + "CONSTRAINT Databases_PK primary key(DatabaseName)"
                    + ")", empty.elements());

        // The copy into the temporary table must precede the delete and drop of SYSUSERS, or the
        // user rows would be lost.
        sqe.execute(session, insertIntoTempUser, empty.elements());
        sqe.execute(session, deleteFromUser, empty.elements());
        sqe.execute(session, "DROP TABLE SYSUSERS", empty.elements());

        sqe.execute(session, "CREATE TABLE SYSUSERS("
                    + "UserName varchar(128) not null, "
                    + "UserId integer not null, "
                    + "Password varchar(128) not null, "
                    + "Creation timestamp not null, "
                    + "DefaultPath varchar(900) not null, "
                    + "DefaultRoleName varchar(128) not null, "
                    + "CONSTRAINT Users_PK primary key(UserName)"
                    + ")", empty.elements());

        // Rows come back without the three excluded names, so a reserved name found below must
        // come from one of the copied rows.
        sqe.execute(session, insertFromTempUser, empty.elements());

        // The reserved user names must not exist yet
        AuthorizationEntry auth = new AuthorizationEntry();
        // Each of the four reserved names is looked up, and any match aborts with 15096. The
        // temporary user table still exists at this point, since it is dropped only after these
        // checks.
        auth.setName("PBSYSADMIN");
        if (auth.fetchMatching(1) ) {
            throw new dbexcpException(15096);
        }
        auth.setName("PBPUBLIC");
        if (auth.fetchMatching(1) ) {
            throw new dbexcpException(15096);
        }
        auth.setName("PBDBA");
        if (auth.fetchMatching(1) ) {
            throw new dbexcpException(15096);
        }
        auth.setName("READALL");
        if (auth.fetchMatching(1) ) {
            throw new dbexcpException(15096);
        }


        // Counters and startup state are reset after the user table is rebuilt and before the
        // remaining tables are created.
        CatalogIds.resetCounters();
        StartupManager.resetStartup();

        // Drop temp users table
        sqe.execute(session, dropTempUser, empty.elements());

        // Create new tables
        sqe.execute(session, "CREATE TABLE SYSROLES("
                    + "RoleName varchar(128) not null, "
                    + "RoleId integer not null, "
                    + "CONSTRAINT Roles_PK primary key(RoleName)"
                    + ")", empty.elements());

        sqe.execute(session, "CREATE TABLE SYSROLEPRIVILEGES("
                    + "GranteeId integer not null, "
                    + "RoleId integer not null, "
                    + "GrantorId integer not null, "
                    + "HasAdminOption boolean not null, "
                    + "CONSTRAINT RolePrivileges_PK "
                    + "primary key(GranteeId, RoleId, GrantorId)"
                    + ")", empty.elements());

        // Move the Table Privileges to temp, drop and recreate, then move back
        sqe.execute(session, insertIntoTempTablePrivi, empty.elements());
        // Same copy-out, drop, recreate and copy-back cycle for table privileges; SELECT * depends
        // on the temporary and new tables having the same six columns in the same order.
        sqe.execute(session, deleteFromTablePrivi, empty.elements());
        sqe.execute(session, "DROP TABLE SYSTABLEPRIVILEGES", empty.elements());
        sqe.execute(session, "CREATE TABLE SYSTABLEPRIVILEGES("
                    + "SchemaId integer not null, "
                    + "TableId integer not null, "
                    + "PrivilegeType char(1) not null, "
                    + "GranteeId integer not null, "
                    + "GrantorId integer not null, "
                    + "IsGrantable boolean not null, "
                    + "CONSTRAINT TablePrivileges_PK primary key"
                    + "(SchemaId, TableId, PrivilegeType, GranteeId, GrantorId)"
                    + ")", empty.elements());
        sqe.execute(session, insertFromTempTablePrivi, empty.elements());
        sqe.execute(session, dropTempTablePrivi, empty.elements());

        // Move the Column Privileges to temp, drop and recreate, then move back
        sqe.execute(session, insertIntoColPrivi, empty.elements());
        // Column privileges follow the same cycle, with seven columns in matching order.
        sqe.execute(session, deleteFromColPrivi, empty.elements());
        sqe.execute(session, "DROP TABLE SYSCOLUMNPRIVILEGES",
                    empty.elements());
        sqe.execute(session, "CREATE TABLE SYSCOLUMNPRIVILEGES("
                    + "SchemaId integer not null, "
                    + "TableId integer not null, "
                    + "ColumnId integer not null, "
                    + "PrivilegeType char(1) not null, "
                    + "GranteeId integer not null, "
                    + "GrantorId integer not null, "
                    + "IsGrantable boolean not null, "
                    + "CONSTRAINT ColumnPrivileges_PK primary key(SchemaId, "
                    + "TableId, ColumnId, PrivilegeType, GranteeId, GrantorId)"
                    + ")", empty.elements());
        sqe.execute(session, insertFromTempColPrivi, empty.elements());
        sqe.execute(session, dropTempColPrivi, empty.elements());

        // Move the Routine Privileges to temp, drop & recreate, then move back
        sqe.execute(session, insertIntoTempRoutinePrivi, empty.elements());
        // Routine privileges follow the same cycle, again with matching column order for SELECT *.
        sqe.execute(session, deleteFromRoutinePrivi, empty.elements());
        sqe.execute(session, "DROP TABLE SYSROUTINEPRIVILEGES",
                    empty.elements());
        sqe.execute(session, "CREATE TABLE SYSROUTINEPRIVILEGES("
                    + "SchemaId integer not null, "
                    + "RoutineId integer not null, "
                    + "PrivilegeType char(1) not null, "
                    + "GranteeId integer not null, "
                    + "GrantorId integer not null, "
                    + "IsGrantable boolean not null, "
                    + "CONSTRAINT RoutinePrivileges_PK primary key(SchemaId, "
                    + "RoutineId, PrivilegeType, GranteeId, GrantorId)"
                    + ")", empty.elements());
        sqe.execute(session, insertFromTempRoutinePrivi, empty.elements());
        sqe.execute(session, dropTempRoutinePrivi, empty.elements());


        // The boot pass is cleared before the statistics are rebuilt, so the scan in
        // updateIndexStatistics sees every recreated table.
        sessionManager.getCurrentDatabase().clrBootPass();

        updateIndexStatistics();

        // drop the old PUBLIC entry
        ConstraintDescriptor sc = new ConstraintDescriptor();
        // The PUBLIC constraint descriptor tested by needsPublicUserFix is deleted.
        sc.setName("PUBLIC");
        sc.delete();


        // completeStartup runs before addVersionColumns. Passing uu makes that method reuse this
        // upgrade, skip its own start and end, and skip the column inserts, since SYSDATABASES was
        // created above with the four version columns already declared.
        StartupManager.completeStartup();

        // 4.2 -> 4.3 version

        // add the creation and current major/minor version columns into SYSDATABASES
        addVersionColumns(user, uu);

        uu.end();
    }

    /**
     * True when catalog 24 has no entry named MAJORVERSION, one of the columns addVersionColumns
     * adds.
     */
    public static boolean isMajorVersionMissing() throws dbexcpException {
        // check if the MAJORVERSION column is there
        int usercolid = SystemCatalog.getEntryIdByName(24,
        		"MAJORVERSION");
        if (usercolid != -1) {
            // the version columns already exist
            return false;
        } else {
            return true;
        }
    }

    /**
     * Adds four columns into the SYSDATABASES table and sets the
     * version to 4.3.
     */
    public static void addVersionColumns(String user, utilUpgrade uu)
    throws dbexcpException {
        // With uu null the method runs standalone: it owns a new utilUpgrade, starts and ends it,
        // and inserts the four columns into table 24 at positions 5 to 8. With uu given, the
        // caller owns start and end and no columns are inserted; the system tables are still
        // verified and recreated, and both versions are set to 4.3.
        utilUpgrade upgrade;
        if (uu == null) {
            upgrade = new utilUpgrade(user);
        } else {
            upgrade = uu;
        }

        // Verification runs before start; if any of the four checked tables holds rows, the
        // database is closed and 2018 is thrown before anything is changed.
        verifySystemTables();

        if (uu == null) {
            upgrade.start();
        }

        // drop and recreate the trigger and SQL statement tables
        createSystemTables();

        if (uu == null) {
            int tableid = 24;

            // add the columns one by one
            ColumnDescriptor column_cma = new ColumnDescriptor(tableid,
                    "CREATIONMAJORVERSION",
                    5, 5,
                    4, 10, 0,
                    (byte) 0,
                    "NULL", 0,
                    "", "");
            column_cma.insert();

            // second column
            ColumnDescriptor column_cmi = new ColumnDescriptor(tableid,
                    "CREATIONMINORVERSION",
                    6, 6,
                    4, 10,
                    0, (byte) 0,
                    "NULL", 0,
                    "", "");
            column_cmi.insert();

            // third column
            ColumnDescriptor column_ma = new ColumnDescriptor(tableid,
                    "MAJORVERSION",
                    7, 7,
                    4, 10, 0,
                    (byte) 0,
                    "NULL", 0,
                    "", "");
            column_ma.insert();

            // fourth column
            ColumnDescriptor column_mi = new ColumnDescriptor(tableid,
                    "MINORVERSION",
                    8, 8,
                    4, 10, 0,
                    (byte) 0,
                    "NULL", 0,
                    "", "");
            column_mi.insert();
        }

        // set the version and creation version in sysdatabases
        setVersion(user, 4, 3);

        // setVersion writes max length and flags, and setCreationVersion writes precision and
        // scale, both on the entry named by user.
        setCreationVersion(user, 4, 3);

        if (uu == null) {

            upgrade.end();
        }


    }

    /**
     * Uses the static version from checkVersion. Example: 4.3 gives true, while 4.4 and any 5.x
     * give false.
     */
    public static boolean isVersionBelow44() throws dbexcpException {
        if (majorVersion > 4 || (majorVersion == 4 && minorVersion >= 4)) {

            return false;
        }

        return true;
    }

    /**
     * Adds COMMITBEHAVIOR to table 2 with default 0 and REENTRANT to table 14, then releases table
     * page extents and records version 4.4.
     */
    public static void upgradeCommitBehavior(String user) throws dbexcpException {
        // 4.3 -> 4.4 upgrade
        utilUpgrade uu = new utilUpgrade(user);
        uu.start();

        // add column COMMITBEHAVIOR
        ColumnDescriptor column_commitbehavior = new ColumnDescriptor(
                	2,
                    "COMMITBEHAVIOR",
                    13,
                    13,
                    5, 5, 0,
                    (byte) 0,
                    "0", 0,
                    "", "");
        column_commitbehavior.insert();

        // add column REENTRANT
        ColumnDescriptor column_reentrant = new ColumnDescriptor(
                         14,
                         "REENTRANT",
                         14,
                         14,
                         16,
                         1, 0, (byte) 0,
                         "NULL", 0,
                         "", "");
        column_reentrant.insert();

        // release the extents of the table pages of all flagged entries
        IndexColumnDescriptor columns = new IndexColumnDescriptor();
        // Every index-column row is scanned; for rows with precision 1 and a non-zero ordinal, the
        // ordinal is used as a page number, the page is fetched through the cache as a
        // TableControlPage, its extents are released and it is flushed. Rows with ordinal 0 are
        // skipped.
        collxnIEnumerator cv = columns.selectRows(0).elements();
        cacheManager cacheMgr = cacheManager.getCacheManager();
        PageFilter pageFilter = new PageFilter();
        TableControlPage tablePage = null;
        while (cv.hasMoreElements()) {
            columns = (IndexColumnDescriptor) cv.nextElement();
            if ((columns.getPrecision() == 1)
                    && (columns.getOrdinal() != 0)) {
                tablePage = (TableControlPage) cacheMgr.
                            getPage(columns.getOrdinal(), pageFilter);
                tablePage.releaseExtents();
                tablePage.flush();
            }

        }

        // update the version
        setVersion(user, 4, 4);

        uu.end();
    }

    /**
     * Same test as isVersionBelow44 with minor 5, and likewise relies on checkVersion having run.
     */
    public static boolean isVersionBelow45() throws dbexcpException {
        if (majorVersion > 4 || (majorVersion == 4 && minorVersion >= 5)) {
            return false;
        }
        return true;
    }

    /**
     * Makes no catalog change; the step only records version 4.5 inside an upgrade.
     */
    public static void upgradeTo45(String user) throws dbexcpException {
        utilUpgrade uu = new utilUpgrade(user);
        uu.start();

        // update the version
        setVersion(user, 4, 5);

        uu.end();
    }

    public static boolean isVersionBelow46() throws dbexcpException {
        if (majorVersion > 4 || (majorVersion == 4 && minorVersion >= 6)) {
            return false;
        }
        return true;
    }

    /**
     * Sets the enabled flag to 0 on every row of ConstraintDescriptor2 and records 4.6.
     */
    public static void upgradeTo46(String user) throws dbexcpException {
        utilUpgrade uu = new utilUpgrade(user);
        uu.start();

        ConstraintDescriptor2 constraint2_desc = null;
        collxnIEnumerator cv = (new ConstraintDescriptor2()).selectRows(0).elements();
        while (cv.hasMoreElements()) {
            constraint2_desc = (ConstraintDescriptor2) cv.nextElement();
            constraint2_desc.setEnabled((byte)0);
            constraint2_desc.updateRecord();
        }

        // update the version
        setVersion(user, 4, 6);

        uu.end();
    }

    public static boolean isVersionBelow47() throws dbexcpException {
        if (majorVersion > 4 || (majorVersion == 4 && minorVersion >= 7)) {
            return false;
        }
        return true;
    }

    /**
     * Index-column rows with precision 1, the same selection upgradeCommitBehavior uses, are
     * marked nullable 1; the other rows keep their value.
     */
    public static void upgradeTo47(String user) throws dbexcpException {
        utilUpgrade uu = new utilUpgrade(user);
        uu.start();

        IndexColumnDescriptor ind_desc = null;
        collxnIEnumerator cv = (new IndexColumnDescriptor()).selectRows(0).elements();
        while (cv.hasMoreElements()) {
            ind_desc = (IndexColumnDescriptor) cv.nextElement();
            if (ind_desc.getPrecision() == 1) {
                ind_desc.setNullable((byte)1);
                ind_desc.updateRecord();
            }
        }

        // update the version
        setVersion(user, 4, 7);

        uu.end();
    }

    public static boolean isVersionBelow48() throws dbexcpException {
        if (majorVersion > 4 || (majorVersion == 4 && minorVersion >= 8)) {
            return false;
        }
        return true;
    }

    /**
     * Type rows are addressed by object id 4 and an owner id through fetchMatching(2). Owners 30
     * and 40 get ordinal Integer.MAX_VALUE; owners 121 to 124 are inserted only when fetchMatching
     * reports them absent. The same strb record is reused, so an inserted row keeps whatever
     * fields the last fetch left, apart from the name, ordinal, scale and data type set here.
     */
    public static void upgradeTo48(String user) throws dbexcpException {
        utilUpgrade uu = new utilUpgrade(user);
        uu.start();

        // Set the ordinal of type 30 to maxInt
        SysNamedTypeRow strb = new SysNamedTypeRow();
        strb.setObjectId(4);
        strb.setOwnerId(30);
        strb.fetchMatching(2);
        strb.setOrdinal(Integer.MAX_VALUE);
        strb.updateRecord();

        // Set the ordinal of type 40 to maxInt
        strb.setObjectId(4);
        strb.setOwnerId(40);
        strb.fetchMatching(2);
        strb.setOrdinal(Integer.MAX_VALUE);
        strb.updateRecord();

        // create the binary and long types if missing
        strb.setObjectId(4);
        strb.setOwnerId(121);
        if(!(strb.fetchMatching(2))) {
            strb.setName("BINARY");
            strb.setOrdinal(Integer.MAX_VALUE);
            strb.setScale((short) 0 );
            new DateTimeValue();
            strb.setDataType(DateTimeValue.currentTimestamp());
            strb.insert();
        }

        strb.setObjectId(4);
        strb.setOwnerId(122);
        if(!(strb.fetchMatching(2))) {
            strb.setName("VARBINARY");
            strb.setOrdinal(Integer.MAX_VALUE);
            strb.setScale((short) 0);
            new DateTimeValue();
            strb.setDataType(DateTimeValue.currentTimestamp());
            strb.insert();
        }

        strb.setObjectId(4);
        strb.setOwnerId(123);
        if(!(strb.fetchMatching(2))) {
            strb.setName("LONGVARBINARY");
            strb.setOrdinal(Integer.MAX_VALUE);
            strb.setScale((short) 0);
            new DateTimeValue();
            strb.setDataType(DateTimeValue.currentTimestamp());
            strb.insert();
        }

        strb.setObjectId(4);
        strb.setOwnerId(124);
        if(!(strb.fetchMatching(2))) {
            strb.setName("LONGVARCHAR");
            strb.setOrdinal(Integer.MAX_VALUE);
            strb.setScale((short) 0);
            new DateTimeValue();
            strb.setDataType(DateTimeValue.currentTimestamp());
            strb.insert();
        }

        // SYSBACKUP is created with boot pass 2 and the counters initialized; the finally clears
        // the boot pass even when the DDL fails, and the version is set only after it succeeded.
        try {
            sessionManager.getCurrentDatabase().setBootPass(2);
            SqlExecutor exe = new SqlExecutor();
            collxnVector cv = new collxnVector();
            sessionManager.getSessionManager();
    		   Session session = sessionManager.getCurrentSession();

			   CatalogIds.initCounters();
    		   exe.execute(session, "CREATE TABLE SYSBACKUP(Id integer not null, Info integer not null, CONSTRAINT Backup_PK primary key(Id))", cv.elements());

        } finally {
    		sessionManager.getCurrentDatabase().clrBootPass();
   		}

        // update the version
        setVersion(user, 4, 8);

        uu.end();
    }

    public static boolean isVersionBelow50() throws dbexcpException {
        if (majorVersion > 5 || (majorVersion == 5 && minorVersion >= 0)) {
            return false;
        }
        return true;
    }

    public static void upgradeTo50(String user) throws dbexcpException {
        utilUpgrade uu = new utilUpgrade(user);
        uu.start();

        // update the version
        setVersion(user, 5, 0);

        uu.end();
    }

    public static boolean isVersionBelow51() throws dbexcpException {
        if (majorVersion > 5 || (majorVersion == 5 && minorVersion >= 1)) {
            return false;
        }
        return true;
    }

    /**
     * Takes the checkpoint row from the active log position, or from the last position when none
     * is active, writes it into page zero and forces that page out. It then truncates the log to
     * that row, flushes the log and takes a checkpoint before recording 5.1, so page zero is on
     * disk before the log is cut.
     */
    public static void upgradeTo51(String user) throws dbexcpException {
        utilUpgrade uu = new utilUpgrade(user);
        uu.start();

        // check for active phase.
        database aDatabase = sessionManager.getCurrentDatabase();
        int activeRow = 0;
        WalPosition active =
                aDatabase.getWalManager().getActivePosition();
        int checkrow = active == null ? aDatabase.getWalManager().
                                        getLastPosition().getRow()
                               : active.getRow();
        // store the checkpoint row in page zero
        PageZero pzero = (PageZero) sessionManager.getCurrentDatabase().
                         				getPageZero(0, new PageZeroFactory(), false);
       	pzero.setCheckpointRow(checkrow);
       	pzero.flush();

        aDatabase.forceWrite(pzero);

        aDatabase.getWalManager().truncateTo(checkrow);
        aDatabase.getWalManager().flushLog();
        aDatabase.getCheckPointManager().checkpoint(true);

        // update the version
        setVersion(user, 5, 1);

        uu.end();
    }

    public static boolean isVersionBelow52() throws dbexcpException {
        if (majorVersion > 5 || (majorVersion == 5 && minorVersion >= 2)) {
            return false;
        }
        return true;
    }

    /**
     * Adds UEC with default 0, and LOWVALUE and HIGHVALUE with empty defaults, to table 3, then
     * records 5.2.
     */
    public static void upgradeTo52(String user) throws dbexcpException {
        utilUpgrade uu = new utilUpgrade(user);
        uu.start();

        // add column UEC
        ColumnDescriptor column_uec = new ColumnDescriptor(
                3,
                "UEC",
                9,
                9,
                4, 10, 0,
                (byte) 0,
                "0", 0,
                "", "");
        column_uec.insert();

        // add column LOWVALUE
        ColumnDescriptor column_lowkey = new ColumnDescriptor(
                3,
                "LOWVALUE",
                10,
                10,
                12, 64, 0,
                (byte) 0,
                "", 0,
                "", "");
        column_lowkey.insert();

        // add column HIGHVALUE
        ColumnDescriptor column_highkey = new ColumnDescriptor(
                3,
                "HIGHVALUE",
                11,
                11,
                12, 64, 0,
                (byte) 0,
                "", 0,
                "", "");
        column_highkey.insert();

        // update the version
        setVersion(user, 5, 2);

        uu.end();
    }

    /**
     * Rebuilds distinct-key counts for the system table indexes numbered 1 to 31. Each index is
     * scanned in order; the first key sets every count to 1, and each later key adds 1 to every
     * count from its first differing column on. Example with three columns and keys (1,a,x),
     * (1,a,y), (1,b,x), (2,a,x): counts go [1,1,1], [1,1,2], [1,2,3], [2,3,4]. An empty index
     * keeps all counts at 0.
     */
    private static void updateIndexStatistics () throws dbexcpException {
        // scan each system table index and compare every key with the
        // previous one; the position of the first differing column tells
        // from which column on the distinct counts grow

        int numberOfColumns = 0;
        BTreeTuple oldKey = null;
        int [] distinctCols = null;
        int i = 1;
        for (; i < 32; i++) {
            // set numberOfCols Array
            numberOfColumns = SystemCatalog.getSystemTableColumnCount(i);
            distinctCols = new int[numberOfColumns];
            // this distinctCols is set initially to zero !!
            // get the Index Object Id
            int clInd = CatalogIds.getIdFor(i);

            oldKey = null;
            // The tree is opened on the index id for catalog table i and set unique and to mode 1
            // before the full scan with a null argument.
            BTree cl = new BTree(clInd);
            cl.setUnique(true);
            cl.setMode(1);
            collxnIEnumerator ienum = cl.scan(null);

            while (ienum.hasMoreElements()) {
                BTreeTuple bt = (BTreeTuple) ienum.nextElement();
                if (oldKey == null) {
                    // first Key so just set every column to 1
                    for (int j = 0; j < distinctCols.length; j++) {
                        distinctCols[j] = 1;
                    }

                } else {
                    // ien == column which differ.
                    int ien = Math.abs(oldKey.compareKeys(bt, false)); // we don't care about duplicate check here
                    // compareKeys gives the 1-based position of the first differing column with a
                    // sign; abs drops the sign, and k starts at that column's array index.
                    for (int k = ien - 1; k < distinctCols.length; k++) {
                        distinctCols[k]++;
                    }
                }
                oldKey = bt;
            }
            // Scan resources are released before the statistics for the same index are opened and
            // saved.
            ienum.releaseResources();

            // this is for building the statistics
            BTreeStatsWriter statsw = BTreeStatsFactory.openStatistics(clInd);

            // Fill the statistics with informations
            statsw.setColumnCount(distinctCols.length);
            // The column count is set before the per-column counts, which pass the count first and
            // the column index second.
            for (int k = 0; k < distinctCols.length; k++) {
                statsw.setDistinctCount(distinctCols[k], k);
            }

            // write the statistics
            statsw.save();
        }
    }

    /**
     * The major version goes in max length and the minor in flags of the database's entry, the
     * fields checkVersion reads. The static fields are not updated, so later isVersionBelow tests
     * in the same run still see the version loaded by checkVersion.
     */
    private static void setVersion(String user, int major, int minor)
    throws dbexcpException {
        SysColumnEntry dbEntry = SystemCatalog.getLastEntryByName(
                user.toUpperCase());
        dbEntry.setMaxLength(major);
        dbEntry.setFlags(minor);
        dbEntry.updateRecord();
    }

    /**
     * The creation version is kept in precision and scale, separate from the current version.
     */
    private static void setCreationVersion(String user, int major, int minor)
    throws dbexcpException {
        SysColumnEntry dbEntry = SystemCatalog.getLastEntryByName(
                user.toUpperCase());
        dbEntry.setPrecision(major);
        dbEntry.setScale(minor);
        dbEntry.updateRecord();
    }

    /**
     * Drops every system table through SQL, starting with the view tables and working through
     * statements, triggers, routines, constraints, privileges and users, and ending with
     * SYSINDEXKEYS, SYSINDEXES, SYSCOLUMNS, SYSTABLES and SYSSCHEMATA.
     */
    private static void dropSystemTables(Session session) throws
            dbexcpException {
        final collxnVector empty = new collxnVector();
        SqlExecutor sqe = new SqlExecutor();

        // //////////////////
        //
        // Drop system tables
        //
        // //////////////////
        sqe.execute(session, "DROP TABLE SYSVIEWTABLES", empty.elements());
        sqe.execute(session, "DROP TABLE SYSVIEWS", empty.elements());
        sqe.execute(session, "DROP TABLE SYSSQLSTATEMENTS", empty.elements());
        sqe.execute(session, "DROP TABLE SYSCONSTRAINTROUTINEDEPEND",
                    empty.elements());
        sqe.execute(session, "DROP TABLE SYSTRIGGERROUTINEDEPEND",
                    empty.elements());
        sqe.execute(session, "DROP TABLE SYSSQLDATATYPES", empty.elements());
        sqe.execute(session, "DROP TABLE SYSTRIGGERCOLUMNS", empty.elements());
        sqe.execute(session, "DROP TABLE SYSTRIGGERS", empty.elements());
        sqe.execute(session, "DROP TABLE SYSPARAMETERS", empty.elements());

        sqe.execute(session, "DROP TABLE SYSROUTINEPRIVILEGES",
                    empty.elements());
        sqe.execute(session, "DROP TABLE SYSROUTINES", empty.elements());

        sqe.execute(session, "DROP TABLE SYSCOLUMNPRIVILEGES",
                    empty.elements());
        sqe.execute(session, "DROP TABLE SYSCHECKCONSTRAINTS",
                    empty.elements());
        sqe.execute(session, "DROP TABLE SYSREFERENTIALCONSTRAINTS",
                    empty.elements());
        sqe.execute(session, "DROP TABLE SYSKEYCONSTRAINTCOLUMNS",
                    empty.elements());
        sqe.execute(session, "DROP TABLE SYSTABLECONSTRAINTS",
                    empty.elements());

        sqe.execute(session, "DROP TABLE SYSTABLEPRIVILEGES", empty.elements());
        sqe.execute(session, "DROP TABLE SYSUSERS", empty.elements());

        sqe.execute(session, "DROP TABLE SYSINDEXKEYS", empty.elements());
        sqe.execute(session, "DROP TABLE SYSINDEXES", empty.elements());
        sqe.execute(session, "DROP TABLE SYSCOLUMNS", empty.elements());
        sqe.execute(session, "DROP TABLE SYSTABLES", empty.elements());
        sqe.execute(session, "DROP TABLE SYSSCHEMATA", empty.elements());
    }

    /**
     * Copies the key rows of indexes on tables whose names do not start with SYS into a temporary
     * table with the same five columns, so restoreIndexKeys can put them back with SELECT *. Keys
     * of system-table indexes are not copied.
     */
    private static void backupIndexKeys(Session session) throws
            dbexcpException {
        final collxnVector empty = new collxnVector();
        SqlExecutor sqe = new SqlExecutor();

        sqe.execute(session,
                    "CREATE TABLE SYSINDEXKEYS_ZZTEMP " +
                    "(TableId integer not null, IndexId integer not null, " +
                    "ColumnId integer not null, SortDirection boolean not null, " +
                    "OrdinalPosition integer not null) ",
                    empty.elements());

        sqe.execute(session,
                    "INSERT INTO SYSINDEXKEYS_ZZTEMP " +
                    "SELECT T3.* FROM SYSTABLES T1,SYSINDEXES T2,SYSINDEXKEYS T3 " +
                    "WHERE T1.TableName NOT LIKE 'SYS%' AND T1.TableId = T2.TableId " +
                    "AND T2.IndexId = T3.IndexId ",
                    empty.elements());
    }

    /**
     * The session schema is switched to the system schema so that the unqualified table names
     * resolve there; the copy back must precede dropping the temporary table.
     */
    private static void restoreIndexKeys(Session session) throws
            dbexcpException {
        // Set the current schema as system.
        session.setSchema("POINTBASE");
        final collxnVector empty = new collxnVector();
        SqlExecutor sqe = new SqlExecutor();

        sqe.execute(session,
                    "INSERT INTO SYSINDEXKEYS SELECT * FROM SYSINDEXKEYS_ZZTEMP ",
                    empty.elements());
        sqe.execute(session, "DROP TABLE SYSINDEXKEYS_ZZTEMP ",
                    empty.elements());
    }

    /**
     * Requires the four tables to be empty. args[0] is set to the table name before each check, so
     * the 2018 exception names the first table that holds rows, and args[1] is the fixed text 4.3.
     * Any exception from the reads is handled the same way, closing the current database before
     * 2018 is thrown.
     */
    private static void verifySystemTables() throws dbexcpException {
        final Object[] args = new Object[]{"", "4.3"};

        try {
            // sysTriggers
            CatalogRecordBase stbe = new SysTableEntry();
            args[0] = "sysTriggers";
            if ((stbe.selectRows(0).elements()).
                    hasMoreElements()) {
                throw new Exception();
            }

            // sysTriggerColumns
            CatalogRecordBase sysIter = new SysIndexColumn();
            args[0] = "sysTriggerColumns";
            if ((sysIter.selectRows(0).elements()).
                    hasMoreElements()) {
                throw new Exception();
            }

            // sysTriggerRoutineDepend
            CatalogRecordBase sysdep = new SysDependencyRow();
            args[0] = "sysTriggerRoutineDepend";
            if ((sysdep.selectRows(0).elements()).
                    hasMoreElements()) {
                throw new Exception();
            }

            // sysSQLStatements
            CatalogRecordBase statements = new SysConstraintEntry();
            args[0] = "sysSQLStatements";
            if ((statements.selectRows(0).elements()).
                    hasMoreElements()) {
                throw new Exception();
            }

            // all these tables are empty
            return;
        } catch (Exception e) {
            // a table holds rows or could not be read: close the database
            // and report it as inconsistent
            sessionManager.getCurrentDatabase().closeDatabase();
            throw new dbexcpException(2018, args);
        }
    }

    /**
     * Drops and recreates SYSTRIGGERS, SYSTRIGGERCOLUMNS, SYSTRIGGERROUTINEDEPEND and
     * SYSSQLSTATEMENTS under boot pass 2. finishCounters runs only when every statement succeeded,
     * while the finally clears the boot pass on either outcome.
     */
    private static void createSystemTables() throws dbexcpException {
        final collxnVector empty = new collxnVector();
        SqlExecutor sqe = new SqlExecutor();

        sessionManager.getSessionManager();
        Session session = sessionManager.getCurrentSession();

        try {
            sessionManager.getCurrentDatabase().setBootPass(2);

            // Drop the tables SYSTRIGGERS, SYSTRIGGERCOLUMNS,
            // SYSTRIGGERROUTINEDEPEND and SYSSQLSTATEMENTS and recreate them
            sqe.execute(session, "DROP TABLE SYSTRIGGERS", empty.elements());
            sqe.execute(session, "CREATE TABLE SYSTRIGGERS "
                        + "(TableId integer not null, "
                        + "Seqno integer not null, "
                        + "TriggerId integer not null, "
                        + " TableSchemaId int not null, "
                        + "TriggerSchemaId int not null, "
                        + "TriggerName varchar(128) not null, "
                        + "Event char(1) not null, "
                        + "Time char(1) not null, "
                        + "Granularity char(1) not null, "
                        + "IsColumnListImplicit boolean not null, "
                        + "IsAtomic boolean not null, "
                        + "OldRowValue varchar(128) not null, "
                        + "NewRowValue varchar(128) not null, "
                        + "OldTableValue varchar(128) not null, "
                        + "NewTableValue varchar(128) not null, "
                        + "Creation timestamp not null, "
                        + "SearchCondition varchar(900) not null, "
                        + "CONSTRAINT Triggers_PK primary key(TableId, Seqno, TriggerId))", empty.elements());

            sqe.execute(session, "DROP TABLE SYSTRIGGERCOLUMNS", empty.elements());
            sqe.execute(session, "CREATE TABLE SYSTRIGGERCOLUMNS"
                        + "(TableId integer not null, "
                        + "TriggerId integer not null, "
                        + "ColumnId integer not null, "
                        + "CONSTRAINT TriggerColumns_PK primary key"
                        + "(TableId, TriggerId, ColumnId)"
                        + ")", empty.elements());

            sqe.execute(session, "DROP TABLE SYSTRIGGERROUTINEDEPEND", empty.elements());
            sqe.execute(session, "CREATE TABLE SYSTRIGGERROUTINEDEPEND ("
                        + "RoutineId integer not null, "
                        + "TriggerId integer not null, "
                        + "CONSTRAINT TriggerRoutineDepend_PK primary key"
                        + "(RoutineId, TriggerId)"
                        + ")", empty.elements());
            sqe.execute(session, "DROP TABLE SYSSQLSTATEMENTS", empty.elements());
            sqe.execute(session, "CREATE TABLE SYSSQLSTATEMENTS( "
                        + "TRID integer not null, "
                        + "Seqno integer not null, "
                        + "StatementType integer not null, "
                        + "Type character(1) not null, "
                        + "SQLText varchar(900) not null, "
                        + "CONSTRAINT SQLStatement_PK primary key(TRID, Seqno)"
                        + ")", empty.elements());

            CatalogIds.finishCounters();
        } finally {
            sessionManager.getCurrentDatabase().clrBootPass();
        }
    }
}
