/*
 * Restores one table entry of a backup into the current database. restoreTable first resolves the
 * target table or creates it, then a subclass reads the entry's pages through readBlock and
 * copyPageData, and finally the indexes are rebuilt or the dependent DDL is replayed. When the
 * constructor gets null for the schema or table, the names in the BackupHeader are used, and
 * getSchema and getTableName apply that fallback. tableDef is set only by loadTableDef, so
 * getTableId and getTableDef are usable only after it. Cancel state, the page counter and the next
 * backup file come from the owning restoreTables object.
 */
package com.taldevex.restore;

import com.taldevex.backup.BackupHeader;
import com.taldevex.cache.cacheManager;
import com.taldevex.cindex.CreateIndexCommand;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.compile.SqlCompiler;
import com.taldevex.ctable.CreateTableCommand;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;
import com.taldevex.def.ConstraintSpec;
import com.taldevex.def.IndexDef;
import com.taldevex.def.TableDef;
import com.taldevex.def.TypeDescriptor;
import com.taldevex.dpage.DataPage;
import com.taldevex.lock.LockId;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.ColumnRef;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class handles the restoration of a single table
 */

public abstract class TableRestoreTask {

    /**
     * Stream the backup entry is read from; readBlock replaces it with the next file's stream once
     * this one reaches its end.
     */
    private InputStream input;
    private restoreTables restorer;
    private TableDef tableDef;
    private String tableName;
    private String schemaName;
    private BackupHeader backupHeader;
    /**
     * Handle returned by acquireTableLock, which only runs when the table already existed;
     * restoreTable's error path releases the lock when this is 1.
     */
    private int lockHandle;
    /**
     * Set whenever loadTableDef has created the table from the backup DDL, so it marks a newly
     * created table, not only a changed name.
     */
    private boolean renamed = false;

    /**
     * Creates a TableRestoreTask object
     *
     * @param header     backup bak file header
     * @param srcSchema  schema name to restore into, or null for the backed up one
     * @param srcTable   table name to restore into, or null for the backed up one
     * @param in         input stream to read backup bak file from
     * @param restorer   Restore object
     */
    public TableRestoreTask(BackupHeader header,
                            String srcSchema,
                            String srcTable,
                            InputStream in,
                            restoreTables restorer) {

        this.backupHeader = header;
        this.input = in;
        this.schemaName = srcSchema;
        this.tableName = srcTable;
        this.restorer = restorer;

    } // TableRestoreTask

    /**
     * This method restores a table.  If the table definition does not exist
     * then it is created first otherwise the definition is read in.
     * Next the pages of the table are read in and stored.
     * <ul>
     *  <li>Load table definition</li>
     *  <li>Restore table pages</li>
     *  <li>If the table existed on entry then restore indexes</li>
     *  <li>else if it is renamed restore dependent objects</li>
     * </ul>
     *
     * @exception dbexcpException thrown on PointBase error condition
     */
    public void restoreTable() throws dbexcpException {
        try {
            sessionManager.printDebugInfo(
                1,
                " Restoring table " + backupHeader.getTableName());
            // True means the table was already there, in which case it is now locked and its
            // definition has been checked against the backup.
            boolean tableExists = loadTableDef();
            // tableDef is set by this point, so the subclass can use getTableId and getTableDef
            // while it reads and stores the pages.
            restorePages(getPageCount());
            if (tableExists) {
                createIndexes();
            }
            else if (renamed &&
                     (getTableName().equals(backupHeader.getTableName())))  {
                // Dependent objects are replayed only for a newly created table whose effective
                // table name equals the backed-up one; a table restored under another table name
                // gets only its CREATE TABLE.
                createDependentObjects();
            }
        }
        catch (dbexcpException e) {
            // The lock is released only on failure, and the exception is rethrown unchanged so
            // that restoreTables can still recognise error 25035 as a cancel.
            if (lockHandle == 1) {
                releaseTableLock();
            }
            throw e;
        }

    } // restoreTable


    /*-----------------------------------------------------------------*
     * Protected methods
     *-----------------------------------------------------------------*/

    protected abstract int getPageCount() throws dbexcpException;
    protected abstract void restorePages(int numPages) throws dbexcpException;


    /**
     * Copies fromPage's bytes straight into toPage's data buffer, with the target switched to mode
     * 1 for the copy and set to 0 afterwards, whatever mode it had before.
     */
    protected void copyPageData(DataPage fromPage, DataPage toPage)
        throws dbexcpException {

        toPage.setMode(1);
        fromPage.copyTo(toPage.getData());
        toPage.setMode(0);

    } // copyPageData

    /**
     * Fills the buffer from the backup stream, continuing with the next
     * backup file when the current one is exhausted.
     */
    protected void readBlock(byte[] pageData)
        throws IOException, dbexcpException {

        // Cancellation is checked once per block, before any reading; restoreTables.restore turns
        // error 25035 into a return value of -1.
        if (restorer.isCancelled()) {
            throw new dbexcpException(25035);
        }

        int    offset   = -1;
        int    bufOff   = 0;
        int    toRead   = pageData.length;
        // InputStream.read may return fewer bytes than asked for, so bufOff advances and toRead
        // shrinks until the buffer is full; for example, a 4096-byte page delivered as 1000 and
        // then 3096 bytes completes after two calls.
        while (toRead > 0) {
            int bytesRead = input.read(pageData, bufOff, toRead);
            if (bytesRead == -1) {
                // At end of stream the next backup file is opened (in stream mode this throws
                // instead), and the whole buffer is filled again from its start.
                input = restorer.openNextBackupFile();
                bufOff = 0;
                toRead = pageData.length;
            }
            else {
                bufOff += bytesRead;
                toRead -= bytesRead;
            }
        }
        // The count goes up once per filled buffer, so the restorer's progress events and its
        // return value count blocks read here.
        restorer.incPageCount();

    } // readBlock

    /*-----------------------------------------------------------------*
     * Accessors and private methods
     *-----------------------------------------------------------------*/

    protected String getSchema() {
        // A null name from the constructor means the backed-up schema; getTableName below falls
        // back to the backed-up table name in the same way.
        return (schemaName == null ? backupHeader.getSchemaName() : schemaName);
    }

    protected String getTableName() {
        return (tableName == null ? backupHeader.getTableName() : tableName);
    }

    protected int getTablePageSize() {
        return backupHeader.getTablePageSize();
    }

    protected int getLobPageSize() {
        return backupHeader.getLobPageSize();
    }

    protected int getTableId() {
        // Valid only after loadTableDef has set tableDef.
        return tableDef.getTableId();
    }

    protected TableDef getTableDef() {
        return tableDef;
    }

    /**
     * Returns true when the table already existed, in which case it is locked and validated.
     * Returns false when the table was created from the backup's first DDL statement and then
     * looked up again.
     */
    private boolean loadTableDef() throws dbexcpException {

        //
        // resolve schema name to schema definition

        TypeDescriptor scDesc = new TypeDescriptor();
        // scDesc is filled from the effective schema name and is then used to find the table
        // inside that schema.
        scDesc.findByName(
            new parseToken(
                schemaName == null ? backupHeader.getSchemaName() : schemaName));

        //
        // resolve object in schema

        parseToken qTableName = new parseToken(
            tableName == null ? backupHeader.getTableName() : tableName);
        tableDef = TableDef.lookup(scDesc, qTableName);

        if (tableDef == null) {
            createTable();
            renamed = true;
            // Looked up again so that tableDef points at the definition the CREATE TABLE has just
            // made.
            tableDef = TableDef.lookup(scDesc, qTableName);
            return false;
        }
        else {
            // The lock is taken before validation, so when validation throws, it is restoreTable's
            // catch block that releases the lock.
            acquireTableLock();
            validateTableDef();
            return true;
        }

    } // loadTableDef


    private void acquireTableLock() throws dbexcpException {

        database db = sessionManager.getCurrentDatabase();

        // Locks the table's lock key in the current transaction with mode 5, and keeps the
        // returned handle for restoreTable's error path.
        lockHandle = db.getLockManager().acquireLock(
            db.getTxnManager().getCurrentTransaction(),
            new LockId(tableDef.getLockKey()),
            (byte) 5,
            true,
            false);

    }


    private void releaseTableLock() throws dbexcpException {
        database db = sessionManager.getCurrentDatabase();

        // Uses the same lock key and mode as acquireTableLock.
        db.getLockManager().releaseLock(
            db.getTxnManager().getCurrentTransaction(),
            new LockId(tableDef.getLockKey()),
            (byte) 5);
    }


    private void createTable() throws dbexcpException {

        collxnVector        defs = backupHeader.getDdlStatements();
        Object              cmd  = null;
        // Element 0 of the header's DDL list is the CREATE TABLE statement that validateTableDef
        // also compiles; the later elements are replayed by createDependentObjects.
        String              sql  = (String)defs.elementAt(0);

        // The DDL is rewritten only when the requested schema or table name differs from the
        // backup's.
        if ((schemaName != null &&
            !schemaName.equals(backupHeader.getSchemaName())) ||
            (tableName != null &&
            !tableName.equals(backupHeader.getTableName())))
        {
            String orgName = "\"" + backupHeader.getSchemaName() + "\"."
                         + "\"" + backupHeader.getTableName() + "\"";
            String newName = "\"" + this.getSchema() + "\"."
                                  + "\"" + this.getTableName() + "\"";
            int startIdx = -1;

            // Only the first occurrence of the quoted, qualified name is replaced. For example, a
            // backup of "S1"."T1" restored with schema S2 and no table name becomes "S2"."T1".
            if ((startIdx = sql.indexOf(orgName)) != -1) {
                sql = sql.substring(0, startIdx)
                      + newName
                      + sql.substring(startIdx+orgName.length(),sql.length());
            }
        }

        SqlCompiler compiler = new SqlCompiler(sql);
        compiler.compileSql().execute();

    } // createTable

    private void createDependentObjects() throws dbexcpException {

        collxnVector defs = backupHeader.getDdlStatements();
        Object cmd = null;
        String sql;

        // Starts at 1 because element 0, the table DDL, was already run by createTable.
        for (int i = 1; i < defs.size(); i++) {
            sql = (String)defs.elementAt(i);
            // Only the schema is rewritten: every quoted "OLD". prefix becomes the new schema.
            // Table names stay as they are, which matches because restoreTable calls this only
            // when the effective table name equals the backed-up one.
            if (this.schemaName != null) {
                String orgName = "\"" + backupHeader.getSchemaName() + "\"" + ".";
                String newName = "\"" + this.schemaName + "\"" + ".";
                int startIdx = -1;

                while ((startIdx = sql.indexOf(orgName)) != -1) {
                    sql = sql.substring(0, startIdx)
                        + newName
                        + sql.substring(
                            startIdx + orgName.length(),sql.length());
                }
            }
            SqlCompiler compiler = new SqlCompiler(sql);
            compiler.compileSql().execute();
        }

    }

    private void createIndexes() throws dbexcpException {

        // Rebuilds every index of an existing table after its pages have been restored.
        collxnIEnumerator i = tableDef.getIndexes();
        while (i.hasMoreElements()) {
            IndexDef id = (IndexDef)i.nextElement();

            //
            // if primary key create as a constrint

            if (tableDef.getOrganization() == 2 &&
                id.getIndexType() == 1) {
                // Skips the type-1 index of an organization-2 table, the same pair that
                // validateTableDef treats as the primary key.
                continue;
            }

            //
            // construct create index command

            String sql = buildCreateIndexSql(id);
            // The compiled command is cast to CreateIndexCommand and marked for restore before it
            // runs, so buildCreateIndexSql must produce a CREATE INDEX statement.
            Command command = new SqlCompiler(sql).compileSql();
            ((CreateIndexCommand)command).markForRestore();
            command.execute();
        }

    } // createIndexes


    /**
     * For a unique index IX on S.T with key A ascending and key B of sort order 0, this builds
     * CREATE UNIQUE INDEX "S"."IX" ON "S"."T" ( CRLF "A", "B" desc ) INDEX PAGESIZE 8. A
     * non-unique index yields CREATE followed by two spaces before INDEX.
     */
    private String buildCreateIndexSql(IndexDef id) throws dbexcpException {

        StringBuffer buf = new StringBuffer();
        buf.append("CREATE ");
        if (id.isUnique()) {
            buf.append("UNIQUE");
        }
        // The index goes into the override schema when one was given, otherwise into the table's
        // own schema; the table name always comes from tableDef.
        String scName = (schemaName == null
                        ? tableDef.getQualifiedName().getSchemaPart().getStringValue()
                        : schemaName);
        buf.append(" INDEX ");
        buf.append("\"" + scName + "\"");
        buf.append(".");
        buf.append("\"" +id.getIndexName().getValue() + "\"");
        buf.append(" ON ");
        buf.append("\"" + scName + "\"");
        buf.append(".");
        buf.append("\"" + tableDef.getQualifiedName().getNamePart().getStringValue() + "\"");
        buf.append(" (\r\n");

        //
        // collect all the index keys

        collxnIEnumerator i = id.getKeyColumns().elements();
        while (i.hasMoreElements()) {
            ColumnRef cr = (ColumnRef)i.nextElement();
            // Key columns are stored by column number and are mapped back to their names through
            // tableDef.
            ColumnDef cd = tableDef.getColumn((int)cr.getColumnNumber());
            buf.append("\"" + cd.getName().getToken().getStringValue() + "\"");
            // Sort order 0 is written as desc; any other value leaves the default order.
            buf.append((cr.getSortOrder() == 0 ? " desc" : ""));
            if (i.hasMoreElements()) {
                buf.append(", ");
            }
        }
        buf.append(" )");
        // A page size of 0 leaves out the PAGESIZE clause.
        if (id.getPageSize() != 0) {
            buf.append(" INDEX PAGESIZE " + id.getPageSize());
        }

        return buf.toString();

    } // buildCreateIndexSql


    /**
     * Compiles the backup's CREATE TABLE without executing it, only to get a TableDef to compare
     * against. On the first difference it throws error 15111 with the table name and a reason.
     */
    private void validateTableDef() throws dbexcpException {

        String tabDefSql = (String)backupHeader.getDdlStatements().elementAt(0);
        SqlCompiler compiler = new SqlCompiler(tabDefSql);
        CreateTableCommand command
            = (CreateTableCommand)compiler.compileSql();
        TableDef backupDef = command.getTableDef();

        //
        // check column definitions

        collxnVector columnDefs = tableDef.getColumns();
        collxnVector backupColumnDefs = backupDef.getColumns();

        // Columns are compared by count and then by position, so the same columns in another order
        // fail the name check.
        if (columnDefs.size() != backupColumnDefs.size()) {
            String errLine = schemaName
                             + "."
                             + backupHeader.getTableName();
            String[] params = new String[]{
                errLine,
                "column count not match"};
            throw new dbexcpException(15111, params);
        }

        for (int i = 0; i < columnDefs.size(); i++) {
            ColumnDef columnDef = (ColumnDef)columnDefs.elementAt(i);
            ColumnDef backupDef0 = (ColumnDef)backupColumnDefs.elementAt(i);

            if (!columnDef.isSameType(backupDef0) ||
                !columnDef.getName().getToken().getStringValue().equals(
                    backupDef0.getName().getToken().getStringValue())) {
                String errLine = schemaName
                                 + "."
                                 + backupHeader.getTableName();
                String[] params = new String[]{
                    errLine,
                    "column type or name not match"};
                throw new dbexcpException(15111, params);
            }
        }

        //
        // check lob
        // if lob page size is zero, it means the default one

        if (tableDef.getLobPageSize() != backupDef.getLobPageSize()) {
            // A differing LOB page size is rejected only when the existing table stores 0 and the
            // cache manager's default differs from the backup's value. For example, existing 0,
            // default 4 and backup 8 fails, while backup 4 passes.
            if (tableDef.getLobPageSize() == 0
                && cacheManager.getCacheManager().getDefaultPageSizeInK() !=
                    backupDef.getLobPageSize()) {
                String errLine = schemaName
                                 + "."
                                 + backupHeader.getTableName();
                String[] params = new String[]{
                    errLine,
                    "lob page size not match"};
                throw new dbexcpException(15111, params);

            }
        }

        //
        // check table page size
        // if tab page size is zero, it means the default one

        if (tableDef.getTablePageSize() != backupDef.getTablePageSize()) {
                // Same rule as for the LOB page size: a stored 0 is compared with the cache
                // manager's default instead.
                if (tableDef.getTablePageSize() == 0
                && cacheManager.getCacheManager().getDefaultPageSizeInK() !=
                backupDef.getTablePageSize()) {
                String errLine = schemaName
                                 + "."
                                 + backupHeader.getTableName();
                String[] params = new String[]{
                    errLine,
                    "table page size not match"};
                throw new dbexcpException(15111, params);
            }
        }

        //
        // check locale

        if (tableDef.getLocale() != backupDef.getLocale()) {
                String errLine = schemaName
                                 + "."
                                 + backupHeader.getTableName();
                String[] params = new String[]{
                    errLine,
                    "locale not match"};
                throw new dbexcpException(15111, params);
        }

        //
        // check organization mode

        if (tableDef.getOrganization() != backupDef.getOrganization()) {
                String errLine = schemaName
                                 + "."
                                 + backupHeader.getTableName();
                String[] params = new String[]{
                    errLine,
                    "table organization type not match"};
                throw new dbexcpException(15111, params);
        }

        //
        // check table type

        if (tableDef.getTableType() != backupDef.getTableType()) {
                String errLine = schemaName
                                 + "."
                                 + backupHeader.getTableName();
                String[] params = new String[]{
                    errLine,
                    "table type not match"};
                throw new dbexcpException(15111, params);
        }

        //
        // check primary key
        // Check if table have primary key
        // if primary index not found, so raise exception too.

        if (tableDef.getOrganization() == 2) {
            // Stops at the first index of type 1. If there is none, pk ends as the last index
            // checked, or stays null when the table has no indexes, and the test after the loop
            // catches both cases.
            IndexDef pk = null;
            collxnIEnumerator i = tableDef.getIndexes();

            while (i.hasMoreElements()) {
                pk = (IndexDef)i.nextElement();

                if (pk.getIndexType() == 1) {
                    break;
                }
            }

            if (pk != null && pk.getIndexType() == 1) {
                collxnIEnumerator restoredKey = null;
    
                ConstraintSpec actualPk = null;
                collxnIEnumerator backupKey = null;

                //
                // find primary key and get actual columns keys
    
                restoredKey = backupDef.getConstraints();
                // In the compiled backup definition, the primary key is the constraint of type 2.
                while (restoredKey.hasMoreElements()) {

                    actualPk = (ConstraintSpec)restoredKey.nextElement();
                    if (actualPk.getConstraintType() == 2) {
                        break;
                    }
                }

                //
                // get columns keys step by step and compare them

                backupKey = actualPk.getColumnNames();
                // Walks the backup key column names in order and compares each one with the
                // existing primary key column at the same position. Both sides are resolved to
                // ColumnDef objects of the existing table and compared by reference.
                for (int keyPos = 0; backupKey.hasMoreElements(); keyPos++) {
                    int id = this.tableDef.getPrimaryKeyColumns().getColumnNumber(keyPos);

                    //
                    // comare column keys

                    if (tableDef.getColumn(id) != tableDef.getColumnByName((String)backupKey.nextElement())) {
                        String errLine = schemaName
                                         + "."
                                         + backupHeader.getTableName();
                        String[] params = new String[]{
                            errLine,
                            "primary key not match"};

                        throw new dbexcpException(15111, params);
                    }
                }
            }
            else {
                // An organization-2 table without a type-1 index fails here.
                String errLine = schemaName
                                 + "."
                                 + backupHeader.getTableName();
                String[] params = new String[]{
                    errLine,
                    "primary key not found"};

                throw new dbexcpException(15111, params);
            }
        }
    }


} // TableRestoreTask
