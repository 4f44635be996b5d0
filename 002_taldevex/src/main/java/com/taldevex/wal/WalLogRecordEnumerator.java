/*
 * Walks log records forwards from a start position. WalManager finds the first record and then the
 * record after each one returned. nextElement fetches the successor before returning the current
 * record, and enumeration stops once nextRecord returns null.
 */
package com.taldevex.wal;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

public class WalLogRecordEnumerator implements collxnIEnumerator {

    WalLogRecordEnumerator(WalManager lm,
                           WalPosition p_startLSN) throws dbexcpException {
        walManager = lm;
        current = walManager.findRecord(p_startLSN);
    }

    public boolean hasMoreElements() throws dbexcpException {
        return (current != null);
    }

    public Object nextElement() throws dbexcpException {
        WalLogRecord ret = current;

        if (current != null)
            current = walManager.nextRecord(current);

        return ret;
    }

    public void releaseResources() throws dbexcpException {
        // does nothing
    }

    private WalManager walManager;
    private WalLogRecord current;
}
