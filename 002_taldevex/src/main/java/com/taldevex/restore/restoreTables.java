/*
 * Drives a restore, either from backup files named by parameters or from a stream supplied by the
 * caller. It loops over blocks, each starting with a BackupHeader whose type selects a table-data
 * or index-data restorer that shares this object's stream. Restorers call back here for the next
 * file piece, for cancellation and for page counting, which sends a progress event every 100
 * pages. After the end header it writes and checkpoints buffers, syncs data pages and evicts API
 * cache entries. It returns the pages restored, or -1 on cancellation.
 */
package com.taldevex.restore;

import com.taldevex.api.ApiCache;
import com.taldevex.backup.backupListener;
import com.taldevex.backup.BackupHeader;
import com.taldevex.btree.IndexDataRestorer;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.DefCache;
import com.taldevex.def.IdentifierChecker;
import com.taldevex.file.FileUtils;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.table.TableDataRestorer;
import com.taldevex.tools.toolsBackup;
import com.taldevex.tools.toolsBackupEvent;
import com.taldevex.tools.toolsBackupTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

/**
 * restore tables from backup files
 */
public class restoreTables implements toolsBackup
{
    public restoreTables()
    {
    }

    /**
     * Constructor
     *
     * @param info      the table to restore and its input stream
     * @param listener  receives progress events.
     */
    public restoreTables(toolsBackupTable info, backupListener listener)
    {
        // In this mode the stream comes from the caller, piece files are not used and cancellation
        // can be requested.
        tableInfo = info;
        this.listener = listener;
        schemaName = tableInfo.getSchemaName();
        tableName = tableInfo.getTableName();
    }

    /**
     * @see com.taldevex.tools.toolsBackup#copyDatabaseFiles(java.lang.String[], java.lang.String).
     * restore tables from backup file
     *
     * @param   noExclude not used.
     * @param   commands has all the restore parameters.
     */
    public void copyDatabaseFiles(String[] noExclude, String commands)
        throws Exception
    {
        // parseParameters fills the names first; validate may set a default path and checks the
        // first piece; only then does restore open it.
        parseParameters(commands);
        validate();
        restore();
    }

    /**
     * restore table(s) from the backup file or given inputstream.
     * Table definitions are verified and indexes are generated if
     * needed. Index definitions must still be in the database.
     */
    public int restore() throws dbexcpException
    {
        inputStream = null;
        //open the file
        if (tableInfo != null)
        {
            // A caller-supplied stream is used as given and is not closed by restore.
            inputStream = tableInfo.getInputStream();
        }
        else
        {
            // With pieceIndex 0 this opens fileName.bak without reading a piece header, because
            // the loop below reads it.
            inputStream = openNextInputStream();
        }

        try
        {
            //if table is not found in database then create the table
            //index may be created
            while (true)
            {
                //read the next header
                header = new BackupHeader();
                // The header is replaced for each block; openNextInputStream compares the next
                // piece's header against it.
                header.read(inputStream);

                //we reached end of backup
                if (header.isEnd())
                    break;

                switch (header.getType())
                {
                    // Each restorer reads its own pages from the shared stream and leaves it at
                    // the next header.
                    case 1:
                        (new TableDataRestorer(header,
                                               schemaName,
                                               tableName,
                                               inputStream,
                                               this)).restore();
                        break;
                    case 2:
                        (new IndexDataRestorer(header,
                                               schemaName,
                                               tableName,
                                               inputStream,
                                               this)).restore();
                        break;
                    // Unknown header types cannot be skipped safely, since their pages would be
                    // read as the next header, so the restore stops with an error.
                    default:
                        String[] tmp = { "unknown backup block type " + header.getType() };
                        throw new dbexcpException(75000, tmp);
                }
            }
        }
        catch (dbexcpException ex)
        {
            // 25035 comes from the cancel check in readPage. The finally block still runs, but the
            // checkpoint below is skipped.
            if (ex.getErrorCode() == 25035)
                return -1;

            throw ex;
        }
        finally
        {
            // Only streams opened from files are closed.
            if (tableInfo == null)
            {
                try
                {
                    inputStream.close();
                } catch (IOException e) {}
            }

            //clear the definition caches
            DefCache.getCurrent().clearAll();
        }

        // Reached only after the end header, so buffers are flushed only after a complete restore.
        database db = sessionManager.getCurrentDatabase();
        db.writeAllBuffersAndCheckpoint();
        db.syncDataPages();

        ApiCache.getCurrent().evictEntries(true);

        return pageCount;
    }

    /**
     * Piece files are named fileName.bak, then fileName$1.bak, fileName$2.bak and so on. For
     * example, fileName full gives full.bak, then full$1.bak.
     */
    InputStream openNextInputStream() throws dbexcpException
    {
        String real_name = fileName;

        try
        {
            // A caller's stream has no further pieces, so reaching its end is an error.
            if (tableInfo != null)
            {
                String[] tmp = { "eof on input stream"};
                throw new dbexcpException(75000,
                                          tmp);
            }

            if (inputStream != null)
                inputStream.close();

            if (pieceIndex != 0)
                real_name += "$" + pieceIndex;
            real_name += ".bak";

            inputStream = new GZIPInputStream(
                                              FileUtils.openInputStream(
                                                          new File(filePath, real_name)));
        }
        catch (IOException ex)
        {
            String[] tmp = { filePath +"/" + real_name + "ioe: " +ex.getMessage()};
            throw new dbexcpException(75000, tmp);
        }

        // Each later piece starts with a header that must carry the same backup id and the next
        // piece number. For example, after piece 3 the next must be 4. Keeping that header makes
        // the check chain from piece to piece.
        if (pieceIndex != 0)
        {
            BackupHeader h = new BackupHeader();
            h.read(inputStream);

            if (h.getBackupId() != header.getBackupId() ||
                h.getPieceNumber() != (header.getPieceNumber() + 1))
            {
                String[] tmp = { "backup file " + real_name + " not match"};
                throw new dbexcpException(75000, tmp);
            }

            header = h;
        }

        // Counted only after a successful open, so the name of the next piece advances.
        pieceIndex++;
        return inputStream;
    }

    public boolean isCancelled()
    {
        // Without tableInfo there is nothing to cancel through, so the result is false.
        return (tableInfo == null ? false : tableInfo.getCancel());
    }

    public void incPageCount()
    {
        ++pageCount;
        // For example, pages 100, 200 and so on send an event.
        if (pageCount % 100 == 0)
            sendEvent();
    }

    public void sendEvent()
    {
        // The event is dropped while the listener still has pending work.
        if (listener != null &&
            !listener.getHaveWork())
        {
            listener.setHaveWork(true,
                                 new toolsBackupEvent(tableInfo,
                                                      1,
                                                      null, pageCount));
        }
    }

    /**
     * parse the restore parameters from the backup command.
     * @exception dbexcpException on parsing error.
     */
    private void parseParameters(String commands) throws dbexcpException
    {
        // Input is tokens of the form key=value separated by whitespace, for example "schema=abc
        // filename=full path=/b". Any failure, including an unknown key (10005), is caught and
        // rethrown as 25032.
        if (commands == null)
            return;

        StringTokenizer parameters = new StringTokenizer(commands);

        String keyword, temp;
        try
        {
            while (parameters.hasMoreTokens())
            {
                temp = parameters.nextToken();
                StringTokenizer st = new StringTokenizer(temp, "=");
                keyword = st.nextToken();

                if (keyword.equalsIgnoreCase("schema"))
                {
                    // The schema is normalized, while the file name and path are kept as given.
                    schemaName = normalizeName(st.nextToken());
                }
                else
                if (keyword.equalsIgnoreCase("filename"))
                {
                    fileName = st.nextToken();
                }
                else
                if (keyword.equalsIgnoreCase("path"))
                {
                    filePath = st.nextToken();
                }
                else
                {
                    String[] tmp = { temp };
                    throw new dbexcpException(
                        10005, tmp);
                }
            }
        }
        catch (Exception e)
        {
            throw new dbexcpException(
                25032,
                "parameter parse error");
        }
    }

    /**
     * validate paramaters
     *    make sure file is ok
     *    make sure schema name is valid
     * @exception dbexcpException If the parameter is not valid
     */
    private void validate() throws dbexcpException
    {
        parseToken tok = null;

        // check for valid schema name...
        if (schemaName != null)
        {
            /* check if schema identifier is valid */
            IdentifierChecker ic = new IdentifierChecker();
            tok = new parseToken(schemaName);
            // An invalid schema identifier is reported with error 15013.
            if (!ic.checkName(tok))
            {
                String[] errparams = { schemaName };
                throw new dbexcpException(15013,
                                          errparams);
            }
        }

        //check to see if backup piece exists or not
        if (tableInfo ==  null)
            checkBackupFile();
    }


    private void checkBackupFile() throws dbexcpException
    {
        database db = null;
        // A file name is required in file mode.
        if ((fileName == null))
        {
            throw new dbexcpException(
                25032,
                "parameter parse error");
        }

        if (filePath == null)
        {
            db = (database) sessionManager.getCurrentDatabase();
            // With no path given, the path defaults to the backup folder under the database's
            // database.home property.
            filePath = db.getDbProps().getStrValue("database.home") +
                             File.separator+"backup";
        }

        // Only the first piece is checked here; later pieces are checked when they are opened.
        File fp = new File(filePath, fileName + ".bak");

        try
        {
            if (!FileUtils.exists(fp))
            {
                String[] errparams =
                { filePath +"/"+ fileName+ ".bak" + " not found" };
                throw new dbexcpException(75000,
                                          errparams);
            }
        }
        catch (IOException e)
        {
            throw new dbexcpException(25419, e.getMessage());
        }

    }

    private String normalizeName(String s)
    {
        // A quoted name loses its first and last characters and keeps its case; any other name is
        // uppercased. For example, "Ab" in quotes gives Ab, and ab gives AB.
        if (s.startsWith("\""))
            return s.substring(1, s.length() - 1);

        return s.toUpperCase();
    }

    private String fileName,filePath,
                   schemaName,
                   tableName;
    private toolsBackupTable tableInfo;
    private backupListener listener;
    /**
     * Counts the pieces opened so far, and so gives the suffix of the next piece.
     */
    private int pieceIndex = 0;

    private BackupHeader header;
    private InputStream  inputStream = null;
    /**
     * Incremented once per page by readPage, and returned by restore.
     */
    private int  pageCount = 0;
}
