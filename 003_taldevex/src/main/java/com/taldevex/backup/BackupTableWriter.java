/*
 * Base class for writers that send one table's data to a backup output. It gives subclasses the
 * header, the table definition and the stream, and keeps the owning backupTables for cancellation,
 * reopening and counting. Subclasses implement run and send buffers through writeBytes.
 */
package com.taldevex.backup;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableDef;

import java.io.IOException;
import java.io.OutputStream;

public abstract class BackupTableWriter
{
    protected BackupHeader m_Header;
    protected TableDef m_TableDef;
    protected OutputStream m_Stream;
    private backupTables m_BackupTables;
    
    public BackupTableWriter(BackupHeader header, TableDef tableDef, OutputStream stream, backupTables backupTables)
    {
        m_Header = header;
        m_TableDef = tableDef;
        m_Stream = stream;
        m_BackupTables = backupTables;
    }
    
    public abstract void run() throws dbexcpException;

    /**
     * Cancellation is checked before each buffer and raises error 25035. If the write fails, one
     * new stream is opened and the whole buffer is written there; a second failure propagates. The
     * count rises once per buffer written.
     */
    protected void writeBytes(byte[] buffer)
    throws IOException, dbexcpException
    {
        if (m_BackupTables.isCancelled()) {
            throw new dbexcpException(25035);
        }

        int curSeg = -1;
        int segOffset = 0;
        int grandBytesLeft = buffer.length;

        try {
            m_Stream.write(buffer, 0, buffer.length);
        }
        catch (IOException e) {
            // continue on a freshly opened stream
            m_Stream = m_BackupTables.openOutputStream();
            m_Stream.write(buffer);
        }
        m_BackupTables.incPageCount();
    }
}
