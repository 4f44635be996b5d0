package com.taldevex.backup;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableDefinition;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Abstract class that provides the structure on how a backup stream should
 * be processed.
 *
 * <pre>
 *
 * public  void    backupRecords()
 * protected void writeBytes(byte[] b) - writes the contents of a page to the output stream
 *
 * </pre>
 */
public abstract class TableBackupWriter
{
    protected BackupHeader header;
    protected TableDefinition tableDef;
    protected OutputStream output;
    /**
     * Supplies the cancel flag, replacement output streams and the page counter.
     */
    private backupTables backupTask;

    /**
     * Constructor.
     *
     * @param   header  BackupHeader.
     * @param   tableDef    TableDefinition.
     * @param   output  OutputStream.
     * @param   task    backupTables.
     */
    public TableBackupWriter(
        BackupHeader        header,
        TableDefinition     tableDef,
        OutputStream        output,
        backupTables    task)
    {
        this.header = header;
        this.tableDef = tableDef;
        this.output = output;
        backupTask = task;
    }

    /**
     * Does the Table Backup.
     *
     * @exception   dbexcpException
     */
    public abstract void    backupRecords()
    throws dbexcpException;

    /**
     * Writes bytes to a .dmp file.
     *
     * @param   b   buffer.
     * @exception   IOException
     * @exception   dbexcpException
     */
    protected void writeBytes(byte[] b) throws IOException, dbexcpException
    {
        // Checked before every write, so a cancel stops the backup at the next page with error
        // 25035.
        if (backupTask.isCancelled())
        {
            throw new dbexcpException(25035);
        }

        int iPageNo = -1;
        int off = 0, len=b.length;
        // On the first IOException a fresh stream is obtained and the whole buffer is written once
        // more. A second failure propagates to the caller.
        try
        {
            output.write(b, 0, b.length);
        }
        // on a write failure, get a new output stream and retry once
        catch (IOException ioe)
        {
            // The replacement stream is kept in output, so later writes use it too.
            output = backupTask.reopenOutputStream();

            output.write(b);
        }

        // Counted only after the bytes were written, by either attempt.
        backupTask.incPageCount();

        }//writeBytes

    }//TableBackupWriter
