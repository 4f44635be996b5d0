/*
 * Restores the pages of one table or index from a backup stream, and makes sure the target table
 * exists first. restore() loads the table from the catalog, or creates it from the first statement
 * in the header when it is absent. It then lets the subclass read a page count and restore that
 * many pages. readPage pulls bytes from the shared input and asks the owning restoreTables for the
 * next piece whenever a stream ends. Afterwards an existing table gets its indexes rebuilt, while
 * a newly created table may have the remaining header statements replayed.
 */
package com.taldevex.restore;

import com.taldevex.backup.BackupHeader;
import com.taldevex.cache.cacheManager;
import com.taldevex.cindex.IndexCommand;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.CachedCommand;
import com.taldevex.compile.StatementExecutor;
import com.taldevex.ctable.CreateTableCommand;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableDefinition;
import com.taldevex.def.IdentifierChecker;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.ConstraintDefinition;
import com.taldevex.dpage.DataPage;
import com.taldevex.lock.LockKey;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.KeyEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Base class for restoring table - data or index data
 */
public abstract class RestoreTask
{
    /**
     * Reads the number of pages that follow the header; restore() passes the result unchanged to
     * restorePages.
     */
    protected abstract int readPageCount() throws dbexcpException;
    /**
     * Page reads made through readPage get piece switching, the cancellation check and progress
     * counting.
     */
    protected abstract void restorePages(int cnt) throws dbexcpException;

    //copy the contents of one page into the other
    protected void copyPageState(DataPage from,DataPage to) throws dbexcpException
    {
        to.setMode(1);
        from.setContents(to.getContents());
        to.setMode(0);
    }

    /**
     * Order matters here: tableDef is set by loadExistingTable before any page is restored,
     * because getTable and getTableFlags read it. Index rebuild and statement replay run only
     * after all pages are in.
     */
    public void restore() throws dbexcpException
    {
        boolean tblExists = false;

        try
        {
            sessionManager.printDebugInfo(1," Restoring table "+ header.getTableName());

            // Returns true when the table already existed and was locked and verified. Returns
            // false when it was just created, which also sets replayAllowed.
            tblExists = loadExistingTable();
            int cnt = readPageCount();

            restorePages(cnt);

            // Replay needs a created table whose effective name equals the header name. For
            // example, with no table override, getTableName returns the header name and replay
            // runs. A restore into a differently named table skips replay.
            if (tblExists)
            {
                createIndexes();
            }
            else
            if (replayAllowed && getTableName().equals(header.getTableName()))
            {
                //replay the remaining statements for the table
                //that was deleted
                replayStatements();
            }

            //table is restored.
            return;
        }
        catch (dbexcpException e)
        {
            // lockId is assigned only by acquireLock, which runs only for an existing table. For a
            // created table it keeps its default 0, so no unlock is attempted.
            if (lockId == 1)
            {
                releaseLock();
            }
            throw e;
        }
    }

    /**
     * A null schemaName or tableName means the names stored in the header are used. The owner
     * supplies further pieces, the cancel flag and the page counter.
     */
    public RestoreTask(BackupHeader header,
                          String               schemaName,
                          String               tableName,
                          InputStream          input,
                          restoreTables        owner)
    {
        this.header     = header;
        this.input      = input;
        this.schemaName = schemaName;
        this.tableName  = tableName;
        this.owner      = owner;
    }

    /**
     * Fills the whole buffer, moving to the next backup piece when the current stream ends. A page
     * cut short at the end of a piece is written whole again at the start of the next one.
     */
    protected void readPage(byte[] data) throws IOException,dbexcpException
    {
        // offset is where the next bytes go in data; toRead is how many bytes are still needed to
        // fill the buffer.
        int offset = 0;
        int toRead = -1;
        // Cancellation is checked once per page, before any byte is read. Error 25035 is turned
        // into a -1 result by restoreTables.restore.
        if ( owner.isCancelled())
            throw new dbexcpException(25035);

        toRead = data.length;
        int len = 0;
        while (toRead > 0)
        {
            // A read may return fewer bytes than asked, so the loop repeats until the whole buffer
            // is filled.
            len = input.read(data,offset,toRead);

            // At end of stream the owner closes it, opens and checks the next piece, and this
            // task's input is replaced. Resetting offset and toRead makes the next piece's bytes
            // overwrite any partial data.
            if (len == -1)
            {
                //go to next piece
                input   = owner.openNextInputStream();
                offset = 0;
                toRead = data.length;
            }
            else
            {
                offset += len;
                toRead -= len;
            }
        }

        //We have read all the data
        owner.incPageCount();
    }

    /**
     * Falls back to the header's schema when no override was given.
     */
    protected String getSchemaName()
    {
        return ((schemaName==null)?header.getSchemaName():schemaName);
    }

    /**
     * Falls back to the header's table name when no override was given.
     */
    protected String getTableName()
    {
        return ((tableName==null)?header.getTableName():tableName);
    }

    protected int getPageSize()
    {
        return header.getPageSize();
    }

    protected int getBlobPageSize()
    {
        return header.getBlobPageSize();
    }

    //get the object id used in the current database
    protected int getTableFlags()
    {
        // Valid only after loadExistingTable has set tableDef.
        return tableDef.getObjectId();
    }

    protected TableDefinition getTable()
    {
        return tableDef;
    }

    /**
     * load the table from syscat if it exists.
     * return true if table exists otherwise the table is created
     * from the definition that is returned through header
     */
    private boolean loadExistingTable() throws dbexcpException
    {
        IdentifierChecker idchk = new IdentifierChecker();

        idchk.checkName(new parseToken(schemaName == null ? header.getSchemaName() : schemaName));

        parseToken name = new parseToken(tableName == null ?
                                         header.getTableName() : tableName);

        // A null result means the table is not in the catalog.
        tableDef = TableDefinition.getByName(idchk,name);

        if(tableDef == null)
        {
            //construct the table
            createTable();
            // The definition is fetched again so that tableDef refers to the table the DDL just
            // created.
            replayAllowed = true;
            tableDef = TableDefinition.getByName(idchk,name);
            return false;
        }
        else
        {
            // The lock is taken before verification; its result is kept in lockId for the error
            // path in restore().
            acquireLock();

            //verify the table definitions are compatible
            verifyTable();
            return true;
        }
    }

    private void acquireLock() throws dbexcpException
    {
        database db = sessionManager.getCurrentDatabase();

        // Locks the table number in mode 6 within the current transaction, and stores the returned
        // value.
        lockId = db.getLockManager().lock(db.getTxnManager().getCurrentTransaction(),
                                       new LockKey(tableDef.getTableNumber()),(byte)6,
                                       true, false);
    }

    private void releaseLock() throws dbexcpException
    {
        database db = sessionManager.getCurrentDatabase();

        db.getLockManager().unlock(db.getTxnManager().getCurrentTransaction(),
                               new LockKey(tableDef.getTableNumber()),(byte)6);
    }

    /**
     * Create the table.
     * @exception dbexcpException if table create fails.
     */
    private void createTable() throws dbexcpException
    {
        // Element 0 of the header statements is the create statement; later elements are replayed
        // by replayStatements.
        collxnVector ddl = header.getStatements();
        CachedCommand ccmd = null;
        String tblddl = (String) ddl.elementAt(0);
        // The name is rewritten only when an override differs from the header. For example, with
        // header "S"."T" and schemaName X, the text "S"."T" becomes "X"."T". Only the first
        // occurrence is replaced.
        if ((schemaName != null && !schemaName.equals(header.getSchemaName()))
            ||
            (tableName != null && !tableName.equals(header.getTableName())))
        {
            //replace the schema or table name in create table statement
            String url1 = "\""+ header.getSchemaName() +"\"." + "\""+ header.getTableName() + "\"";
            String url2 = "\""+ getSchemaName() +"\"." + "\""+ getTableName() + "\"";
            int idx = -1;
            if ((idx = tblddl.indexOf(url1)) != -1)
            {
                tblddl = tblddl.substring(0,idx)+
                         url2 +
                         tblddl.substring(idx+url1.length(),tblddl.length());
            }
        }

        // Compiling and executing the statement creates the table in the current database.
        StatementExecutor stmts = new StatementExecutor(tblddl);
        ccmd = stmts.compile();
        ccmd.execute();
    }

    /**
     * If the table had been deleted. We need to replay all statements
     * for the table after the restore.
     */
    private void replayStatements() throws dbexcpException
    {
        collxnVector ddl = header.getStatements();
        CachedCommand ccmd = null;

        // Starts at 1 because element 0 was already run by createTable.
        for (int i=1; i < ddl.size();i++)
        {
            String stmt = (String) ddl.elementAt(i);
            // Unlike createTable, this rewrites every occurrence of the quoted schema prefix. The
            // table name is left as it is. For example, "S".x becomes "X".x throughout.
            if (schemaName != null)
            {
                //replace the schema
                String url1 = "\""+ header.getSchemaName() +"\"." ;
                String url2 = "\""+ schemaName +"\".";
                int idx = -1;
                while ((idx = stmt.indexOf(url1)) != -1)
                {
                    stmt = stmt.substring(0,idx)+
                              url2 +
                              stmt.substring(idx+url1.length(),stmt.length());
                }
            }

            StatementExecutor stmts = new StatementExecutor(stmt);
            ccmd = stmts.compile();
            ccmd.execute();
        }
    }

    private void createIndexes() throws dbexcpException
    {
        IndexDescriptor desc = null;

        //create secondary indexes
        collxnIEnumerator e = tableDef.getRowDefs();

        while (e.hasMoreElements())
        {
            desc = (IndexDescriptor)e.nextElement();
            if (tableDef.getTypeCode() == 2 && desc.getIndexType() == 1)
            {
                //avoid recreating them if they exist since this is what
                //was created with the table.
                continue;
            }

            String ddl = buildIndexSql(desc);
            StatementExecutor stmts = new StatementExecutor(ddl);
            // The compiled command is cast to IndexCommand, so every statement built here must
            // compile to one.
            CachedCommand ccmd = stmts.compile();
            ((IndexCommand)ccmd).prepareForRestore();
            ccmd.execute();
        }
    }

    private String buildIndexSql(IndexDescriptor desc) throws dbexcpException
    {
        StringBuffer ddl = new StringBuffer();

        ddl.append("CREATE ");
        if (desc.isUnique())
            ddl.append("UNIQUE");

        // The schema override applies to both the index and the table, while the table name always
        // comes from tableDef.
        String schema = schemaName ==  null ? tableDef.getName().getSchemaToken().getStringValue() : schemaName;

        ddl.append(" INDEX ");
        ddl.append("\""+schema +"\"");

        ddl.append(".");
        ddl.append("\""+desc.getIndexName().getName()+"\"");

        ddl.append(" ON ");
        ddl.append("\""+schema +"\"");

        ddl.append(".");
        ddl.append("\""+tableDef.getName().getTableToken().getStringValue()+"\"");

        ddl.append(" (\r\n");
        //put the keys here.
        collxnIEnumerator e = desc.getKeyDefinition().getKeys();
        while (e.hasMoreElements())
        {
            KeyEntry keyent = (KeyEntry) e.nextElement();
            // Key entries hold column ids, which are resolved to names through the current table
            // definition.
            ColumnDefinition cdef = tableDef.findColumnById((int)keyent.getColumnId());
            ddl.append("\""+cdef.getColumnName().getIdentifier().getStringValue()+"\"");
            ddl.append(keyent.getSortOrder()==0 ? " desc" : "");
            if (e.hasMoreElements())
                ddl.append(", ");
        }

        ddl.append(" )");

        // The page size clause is left out when the descriptor's page size is 0.
        if (desc.getPageSize() != 0)
            ddl.append(" INDEX PAGESIZE "+desc.getPageSize());

        return ddl.toString();
    }

    /**
     * Compiles the backup's create statement without running it, to get a definition to compare
     * against the catalog one. Each mismatch throws 15111 with a short reason.
     */
    private void verifyTable() throws dbexcpException
    {
        //create statement
        String ddl = (String)(header.getStatements().elementAt(0));
        StatementExecutor stmts = new StatementExecutor(ddl);
        CreateTableCommand ccmd = (CreateTableCommand) stmts.compile();
        //get the table out from cached command
        TableDefinition backupdef = ccmd.getTableDefinition();

        //verifying column names,types,order
        collxnVector dbcvec = tableDef.getColumnVector();
        collxnVector bkpcvec= backupdef.getColumnVector();


        // The column counts are compared first, so the positional loop below can index both
        // vectors.
        if (dbcvec.size() != bkpcvec.size())
        {
            String tbl[]= { schemaName + "." + header.getTableName(),
                            "column count not match"};
            throw new dbexcpException(15111,
                                      tbl);
        }

        int i;
        // Columns are compared position by position on type and name, so the same columns in a
        // different order fail.
        for (i=0; i < dbcvec.size();i++)
        {
            ColumnDefinition cdb = (ColumnDefinition)dbcvec.elementAt(i);
            ColumnDefinition cbk = (ColumnDefinition)bkpcvec.elementAt(i);
            if (!cdb.sameType(cbk) ||
                !cdb.getColumnName().getIdentifier().getStringValue().equals(cbk.getColumnName().getIdentifier().getStringValue()))
            {
                String tbl[]= { schemaName + "." + header.getTableName(),
                                "column type or name not match"};
                throw new dbexcpException(15111,
                                          tbl);
            }
        }

        //lob page size
        if (tableDef.getMaxRows() != backupdef.getMaxRows() &&
            tableDef.getMaxRows() == 0 &&
            cacheManager.getCacheManager().getDefaultPageSizeInK() != backupdef.getMaxRows())
        {
            //the blob page sizes are not same and this table
            //uses default blob page size which is not same as
            //one used by backed up table.
            String tbl[]= { schemaName + "." + header.getTableName(),
                            "lob page size not match"};
            throw new dbexcpException(15111,
                                      tbl);
        }

        if (tableDef.getRecordCount() != backupdef.getRecordCount() &&
            tableDef.getRecordCount() == 0 &&
            cacheManager.getCacheManager().getDefaultPageSizeInK() != backupdef.getRecordCount())
        {
            //the table page sizes are not same and this table
            //uses default page size which is not same as
            //one used by backed up table.
            String tbl[]= { schemaName + "." + header.getTableName(),
                            "table page size not match"};
            throw new dbexcpException(15111,
                                      tbl);
        }

        //verify locale info
        Locale db_locale     = tableDef.getLocale();
        // The check passes when both locales are absent, or when country and language are equal
        // ignoring case.
        if ((db_locale == null && ccmd.getCountry() == null && ccmd.getLanguage() == null) ||
            (db_locale != null &&
             db_locale.getCountry().equalsIgnoreCase(ccmd.getCountry()) &&
             db_locale.getLanguage().equalsIgnoreCase(ccmd.getLanguage())))
        {
            //they are same
        }
        else
        {
            String tbl[]= { schemaName + "." + header.getTableName(),
                            "locale not match"};
            throw new dbexcpException(15111,
                                      tbl);
        }

        // Organization type and definition type must each be equal.
        if (tableDef.getTypeCode() != backupdef.getTypeCode())
        {
            String tbl[]= { schemaName + "." + header.getTableName(),
                            "table organization type not match"};
            throw new dbexcpException(15111,
                                      tbl);
        }

        if (tableDef.getDefType() != backupdef.getDefType())
        {
            String tbl[]= { schemaName + "." + header.getTableName(),
                            "table type not match"};
            throw new dbexcpException(15111,
                                      tbl);
        }

        //if table is index-organized then primary keys must match
        if (tableDef.getTypeCode() == 2)
        {
            //table must have primary index
            collxnIEnumerator e = tableDef.getRowDefs();
            IndexDescriptor pk = null;

            // If no break occurs, pk holds the last descriptor, which is why its index type is
            // checked again below.
            while (e.hasMoreElements())
            {
                pk = (IndexDescriptor)e.nextElement();
                if (pk.getIndexType() == 1)
                {
                    break;
                }
            }

            if (pk  == null ||
                pk.getIndexType() != 1)
            {
                String tbl[]= { schemaName + "." + header.getTableName(),
                                "primary key not found"};
                throw new dbexcpException(15111,
                                          tbl);
            }

            //find the primary constraint
            collxnIEnumerator c = backupdef.getConstraints();
            ConstraintDefinition pkconst = null;
            while (c.hasMoreElements())
            {
                pkconst = (ConstraintDefinition)c.nextElement();
                if (pkconst.getConstraintType() == 2)
                {
                    break;
                }
            }

            //match primary columns
            //primary key columns must match.


            collxnIEnumerator cns = pkconst.getColumnNames();
            // cnt walks the catalog's primary key columns in order, and each must be the same
            // ColumnDefinition object as the named column.
            int cnt = 0;
            while (cns.hasMoreElements())
            {
                int col_id = tableDef.getPrimaryKeyColumns().getColumnId(cnt++);
                ColumnDefinition db = tableDef.findColumnById(col_id);
                ColumnDefinition bk = tableDef.findColumn(
                                     (String) cns.nextElement());
                if (db != bk)
                {
                    String tbl[]= { schemaName + "." + header.getTableName(),
                                    "primary key not match"};
                    throw new dbexcpException(15111,
                                              tbl);
                }
            }
            }
    }

    /**
     * These fields are set by the constructor and read by all steps of restore().
     */
    private BackupHeader       header    = null;
    /**
     * This field is replaced by the owner's next piece inside readPage.
     */
    private InputStream        input      = null;
    private String             schemaName = null;
    private String             tableName  = null;
    private restoreTables      owner      = null;
    /**
     * Set by loadExistingTable, and used by index building, verification and locking.
     */
    private TableDefinition    tableDef   = null;
    private boolean            replayAllowed = false;
    /**
     * Stays 0 unless acquireLock ran.
     */
    private int                lockId;
}
