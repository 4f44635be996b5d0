/*
 * Walks log records backwards from a start position by following each record's previous-record
 * position. Each position's row selects the log file in the shared map. The constructor reads the
 * first record eagerly, and nextElement reads the predecessor before returning the current record.
 * The chain ends when a previous position is null or has row 0.
 */
package com.taldevex.wal;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.dbexcp.dbexcpException;

public class WalFileRecordEnumerator implements collxnIEnumerator {

        public WalFileRecordEnumerator(collxnIntToObjHashtable files,
                                   WalPosition startLsn) throws dbexcpException {
            this.files = files;
            this.startLsn = startLsn;
            WalFile logfile = getFile(this.startLsn.getRow());
            current = new WalLogRecord(logfile, this.startLsn);
        }

        public boolean hasMoreElements() throws dbexcpException {
            return (current != null) ;
        }

        public Object nextElement() throws dbexcpException {
            WalLogRecord ret = current;
            // Row 0 counts as "no predecessor", which matches the (0,0) that WalLogRecord.writeTo
            // stores when the previous position is null.
            if (current.getPrevLsn() != null && current.getPrevLsn().getRow() != 0) {
                WalFile logfile = getFile(current.getPrevLsn().getRow());
                current = new WalLogRecord(logfile, current.getPrevLsn());
                startLsn = current.getLsn();
            } else
                current = null;
            return ret;
        }

        public void releaseResources() throws dbexcpException {
            // does nothing
        }

        /**
         * A row with no registered file yields null, and WalLogRecord.readRecord then fails with
         * "log file not found".
         */
        private WalFile getFile(int lastPos) {
                WalFile walFile = (WalFile) files.get(lastPos);
                return walFile;
        }

        private collxnIntToObjHashtable files;
        private WalPosition startLsn;
        private WalLogRecord current;
}
