/*
 * Runs a restore by reading backup entries either from a table backup's stream or from a series of
 * gzip .bak files. Each entry of type 1 goes to a TableRestorer and each entry of type 2 to a
 * BtreeRestorer, and both read their data from the shared input. These restorers call back into
 * openNextBackupFile, isCancelled and incPageCount, so input, currentHeader and pageCount are
 * shared across the whole run. For file restores, copyDatabaseFiles parses and validates the
 * parameters before restore runs, because restore needs backupFileName and backupPath.
 */
package com.taldevex.restore;

import com.taldevex.api.ApiCache;
import com.taldevex.backup.BackupHeader;
import com.taldevex.backup.backupListener;
import com.taldevex.btree.BtreeRestorer;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.def.DefContextManager;
import com.taldevex.def.TypeDescriptor;
import com.taldevex.file.FileDeleter;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.table.TableRestorer;
import com.taldevex.tools.toolsBackup;
import com.taldevex.tools.toolsBackupEvent;
import com.taldevex.tools.toolsBackupTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

/**
 * This class restores a database from a backup file.
 */
public class restoreTables implements toolsBackup {

    private String schemaName;
    private String tableName;
    private backupListener listener  = null;
    private toolsBackupTable tableBackup;

    private InputStream input = null;
    /**
     * Counts the blocks read by the tasks; restore returns it.
     */
    private int pageCount = 0;
    private BackupHeader currentHeader;
    private String backupFileName;
    private String backupPath;
    /**
     * Number of backup files opened so far; 0 means the next one to open is the base .bak file.
     */
    private int fileIndex = 0;


    /**
     * Creates restoreTables object
     */
    public restoreTables() {
    } // restoreTables

    /**
     * Creates restoreTables object
     */
    public restoreTables(toolsBackupTable backupTable,
                         backupListener listener) {
        // With a table backup the data comes from its stream, so no file parameters are needed.
        this.tableBackup = backupTable;
        this.listener = listener;
        this.schemaName = tableBackup.getSchemaName();
        this.tableName = tableBackup.getTableName();
    }

    /**
     * Restore the database from the backup file named in the parameter
     * string.
     *
     * @param fileNames        not used
     * @param parameterString  the parameter string
     */
    public void copyDatabaseFiles(String[] fileNames, String parameterString)
        throws Exception {

        parseParameters(parameterString);
        validateParameters();
        this.restore();

    } // copyDatabaseFiles

    /**
     * Restore the tables from either the input stream of the table backup
     * or a backup file. A table will be created if it does not exist
     * in the target database.
     *
     * @return the number of restored pages, or -1 if cancelled
     */
    public int restore() throws dbexcpException {

        // Cleared so that openNextBackupFile has no earlier stream to close.
        input = null;
        if (tableBackup != null) {
            input = tableBackup.getInputStream();
        }
        else {
            input = openNextBackupFile();
        }

        try {
            while (true) {
                currentHeader = new BackupHeader();
                // Headers are read from the input field, which openNextBackupFile may have
                // replaced while a task was reading, so reading continues in the latest file.
                currentHeader.readFrom(input);
                if (currentHeader.isEndOfBackup()) {
                    break;
                }
                // Any other entry type is passed over without reading its data.
                switch (currentHeader.getEntryType()) {

                    case 1 :
                        TableRestorer tableRestorer = new TableRestorer(
                            currentHeader, schemaName, tableName, input, this);
                        tableRestorer.restoreTable();
                        break;

                    case 2 :
                        BtreeRestorer indexRestorer = new BtreeRestorer(
                            currentHeader, schemaName, tableName, input, this);
                        indexRestorer.restoreTable();
                        break;
                }
            }
        }
        catch (dbexcpException e) {
            // Error 25035 is the cancel signal from readBlock; returning here skips the checkpoint
            // below.
            if (e.getErrorCode() == 25035) {
                return -1;
            }
            throw e;
        }
        finally {
            // Only file streams are closed here; a table backup's stream is not closed.
            if (tableBackup == null) {
                try {
                    input.close();
                }
                catch (java.io.IOException e){}
            }
            // Runs whether the restore succeeded, failed or was cancelled.
            DefContextManager.getInstance().reset();
        }

        database db = sessionManager.getCurrentDatabase();
        // After a completed restore, buffers are written with a checkpoint, data pages are synced
        // and API cache entries are evicted.
        db.writeAllBuffersAndCheckpoint();
        db.syncDataPages();
        ApiCache cache = ApiCache.getCurrentApiCache();
        cache.evictEntries(true);

        return pageCount;

    } // restore

    /**
     * Called first by restore and later by TableRestoreTask.readBlock each time a stream ends; the
     * returned stream also replaces the input field.
     */
    InputStream openNextBackupFile()
        throws dbexcpException {

        String fname = backupFileName;
        try {
            // A table backup has a single stream, so reaching its end is an error.
            if (tableBackup != null) {
                String[] errparm = new String [] {
                    "eof on input stream"};
                throw new dbexcpException(75000, errparm);
            }
            if (input != null) {
                input.close();
            }
            // File names run F.bak, F$1.bak, F$2.bak and so on, for fileIndex 0, 1, 2.
            if (fileIndex != 0) {
                fname += "$" + fileIndex;
            }
            fname += ".bak";
            input = new GZIPInputStream(
                FileDeleter.openInputStream(new File(backupPath, fname)));
        }
        catch (IOException ioe) {
            String[] errparm = new String [] {
                backupPath + "/" + fname + "ioe: " + ioe.getMessage()};
            throw new dbexcpException(75000, errparm);
        }
        // Each continuation file starts with a header that must carry the same backup id and the
        // next sequence number. For example, after sequence 3 the next file must have sequence 4,
        // and its header then becomes currentHeader.
        if (fileIndex != 0) {
            BackupHeader nheader = new BackupHeader();
            nheader.readFrom(input);
            if (nheader.getBackupId() != currentHeader.getBackupId() ||
                nheader.getSequenceNumber() != currentHeader.getSequenceNumber() + 1) {
                String[] errparm = new String [] {
                    "backup file " + fname + " not match"};
                throw new dbexcpException(75000, errparm);
            }
            currentHeader = nheader;
        }
        fileIndex++;
        return input;

    }

    public boolean isCancelled() {
        // Only table backups can be cancelled; file restores always report false.
        return (tableBackup == null ? false : tableBackup.getCancel());
    }

    public void incPageCount() {
        pageCount++;
        // Progress is sent at every 100th block, for example at 100 and at 200.
        if (pageCount % 100 == 0) {
            sendEvent();
        }
    }

    public void sendEvent() {

        // The event is dropped when the listener still has work pending, so some progress reports
        // can be skipped.
        if (listener != null && listener.getHaveWork() == false)   {
            toolsBackupEvent event = new toolsBackupEvent(
                tableBackup, 1,
                null, pageCount);
            listener.setHaveWork(true, event);
        }

    }

    /*-----------------------------------------------------------------*
     * Private routines
     *-----------------------------------------------------------------*/

    /**
     * Parse the parameter string.  If a parameter that can't handled
     * is found then an exception is raised.
     *
     * @param parmStr string of the form "parm0 parm1 parm2"
     */
    private void parseParameters(String parmStr) throws dbexcpException {

        if (parmStr == null) {
            return;
        }

        // Tokens are whitespace-separated key=value pairs, such as schema=SALES filename=nightly
        // path=backups.
        StringTokenizer tokens = new StringTokenizer(parmStr);

        try {
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                StringTokenizer t2 = new StringTokenizer(token, "=");
                String key = t2.nextToken();
                if (key.equalsIgnoreCase("schema")) {
                    schemaName = normalizeName(t2.nextToken());
                }
                else if (key.equalsIgnoreCase("filename")) {
                    backupFileName = t2.nextToken();
                }
                else if (key.equalsIgnoreCase("path")) {
                    backupPath = t2.nextToken();
                }
                else  {
                    // Any exception in this loop, including this one for an unknown key or a
                    // NoSuchElementException for a missing value, is replaced by error 25032.
                    throw new dbexcpException(
                        10005, new String[]{token});
                }
            }
        }
        catch (Exception e) {
            throw new dbexcpException(25032, "parameter parse error");
        }

    } // parseParameters

    private void validateParameters() throws dbexcpException {

        String[]  errParams = null;

        //
        // validate the schema name

        if (schemaName != null) {
            // A schema that was given must already exist in the database.
            TypeDescriptor scTd = new TypeDescriptor();
            if (!scTd.findByName(new parseToken(schemaName))) {
                errParams = new String[] {
                    schemaName};
                throw new dbexcpException(15013, errParams);
            }
        }
        if (tableBackup == null) {
            checkBackupFileExists();
        }

    } // validateParameters

    private void checkBackupFileExists() throws dbexcpException {

        if (backupFileName == null) {
            throw new dbexcpException(25032, "parameter parse error");
        }
        // When no path is given, the backup folder under the database home is used.
        if (backupPath == null) {
            backupPath = dbgaProperties.getGlobaldbgaProperties().
                getPropertiesDatabaseHome() + File.separator + "backup";
        }

        // Only the base file is checked here; continuation files are opened when
        // openNextBackupFile needs them.
        File backupFile = new File(backupPath, backupFileName + ".bak");

        try {
            if (!FileDeleter.exists(backupFile)) {
                String[] errparm = new String[]{
                    backupPath + "/" + backupFileName + ".bak not found"};
                throw new dbexcpException(75000, errparm);
            }
        }
        catch (IOException ioe) {
            throw new dbexcpException(25419, ioe.getMessage());
        }

    } // checkBackupFileExists

    private String normalizeName(String name)  {
        // A quoted name keeps its case and loses its first and last characters, while an unquoted
        // one is uppercased; for example, sales becomes SALES and "Sales" becomes Sales.
        if (name.startsWith("\"")) {    // remove starting/ending quotes
            return name.substring(1, name.length() - 1);
        }
        return name.toUpperCase();
    }


} // restoreTables
