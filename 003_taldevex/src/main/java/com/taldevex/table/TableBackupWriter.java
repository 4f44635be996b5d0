/*
 * Streams one table's pages to a backup OutputStream in a fixed order: the backup header, the
 * control page, its LOB chain when present, then each row page in the ring that starts and ends at
 * the control page, each followed by its data-page range, and last a blank page addressed to the
 * control page. Every page is serialized in mode 1 before its bytes are written, so in-memory
 * header fields reach the output. Each fetched page is unpinned before the next one is fetched.
 */
package com.taldevex.table;

import com.taldevex.backup.BackupHeader;
import com.taldevex.backup.BackupTableWriter;
import com.taldevex.backup.backupTables;
import com.taldevex.cache.CachePage;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableDef;
import com.taldevex.dpage.DataPage;
import com.taldevex.file.PageAddress;
import com.taldevex.session.sessionManager;

import java.io.IOException;
import java.io.OutputStream;

public class TableBackupWriter
    extends BackupTableWriter {
    
    public TableBackupWriter(BackupHeader hdr, TableDef table,
                             OutputStream stream, backupTables tables) {

        super(hdr, table, stream, tables);
    }

    public void run()
    throws dbexcpException {
        cacheManager cm = sessionManager.getCurrentDatabase();

        TableControlPage ctl = null;
        DataPage dp = null;
        RowPage ip = null;

        try {

            hdr.writeHeader(stream);

            int head = table.getStorageId();

            ctl = (TableControlPage) cm.getPage(head, hdr.tableSpec);

            ctl.serialize(1);

            writeBytes(ctl.getData());

            // pageManager() returns the LOB chain head; 0 means the table has none.
            int overflow = ctl.pageManager();

            if (overflow != 0) {

                writeOverflowChain(cm, overflow);
            }

            int next = ctl.getNext();

            // Row pages form a ring, so arriving back at head ends the walk.
            while (next != head) {

                ip = (RowPage)cm.getPage
                     (next, hdr.indexSpec);

                ip.serialize(1);

                writeBytes(ip.getData());

                if (ip.getChainStart() != 0) {

                    writeChainRange(cm, ip.getChainStart(), ip.getChainEnd());
                }

                next = ip.getNext();

                ip.unpin();

                // Cleared after unpinning so the finally block does not unpin it a second time.
                ip = null;
            }

            // A new page built for the control page id is written as the trailing page of the
            // table's data.
            CachePage sentinel = new CachePage
                (PageAddress.fromPageId(ctl.getPageId()), true);

            writeBytes(sentinel.getData());

            stream.flush();

        }
        catch (IOException e) {
            // I/O failures become error 75000 naming the table.
            throw new dbexcpException(75000, new String[] {
                "Error writting table "
                +table.getQualifiedName().getTableName().getStringValue()
                +" with IOException: "+e.getMessage()});
        }
        finally {
            if (ctl != null) {
                ctl.unpin();
            }
            if (ip != null) {
                ip.unpin();
            }
        }
    }

    private void writeOverflowChain(cacheManager cm,
                                    int head)
    throws dbexcpException, IOException {

        DataPage dp = null;

        try {
            dp = (DataPage)cm.getPage(head, hdr.pageSpec);

            dp.serialize(1);

            writeBytes(dp.getData());

            int next = dp.getNext();

            dp.unpin();

            dp = null;

            // The chain is circular: the head is written first and the walk stops on returning to
            // it.
            while (next != head) {

                dp = (DataPage)cm.getPage(next, hdr.pageSpec);

                dp.serialize(1);

                writeBytes(dp.getData());

                next = dp.getNext();

                dp.unpin();

                dp = null;
            }
        }
        finally {
            if (dp != null) {
                dp.unpin();
            }
        }
    }

    private void writeChainRange(cacheManager cm,
                                 int pageno,
                                 int stop)
    throws dbexcpException, IOException {

        DataPage dp = null;

        try {
            int next = pageno;

            // Writes pageno up to but not including stop, then stop itself after the loop, so both
            // ends are included; 10 to 12 writes 10, 11 and 12, and pageno equal to stop writes
            // that page once.
            while (next != stop) {

                dp = (DataPage)cm.getPage(next, hdr.pageSpec);

                dp.serialize(1);

                writeBytes(dp.getData());

                next = dp.getNext();

                dp.unpin();

                dp = null;
            }

            dp = (DataPage)cm.getPage(next, hdr.pageSpec);

            dp.serialize(1);

            writeBytes(dp.getData());

            dp.unpin();

            dp = null;
        }
        finally {
            if (dp != null) {
                dp.unpin();
            }
        }
    }
}
