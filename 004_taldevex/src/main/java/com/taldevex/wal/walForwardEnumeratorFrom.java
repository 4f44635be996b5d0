package com.taldevex.wal;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

/**
 * This class implements enumeration interface for walManager class
 */
public class walForwardEnumeratorFrom implements collxnIEnumerator {

    walLogRecord m_CurrentLogRecord;

    walManager m_WalManager;

    /**
     * If getLogRec returns null for the start LSN, the enumerator is empty from the start.
     */
    walForwardEnumeratorFrom(walManager walManager, walLSN lsn) throws dbexcpException {
        m_WalManager = walManager;

        // Start from the log record at the given LSN
        m_CurrentLogRecord = m_WalManager.getLogRec(lsn);
    }

    public boolean hasMoreElements() throws dbexcpException {
        if (m_CurrentLogRecord != null)
            return true;
        else
            return false;
    }

    /**
     * Past the end this keeps returning null rather than failing, unlike the backward enumerator.
     */
    public Object nextElement() throws dbexcpException {
        walLogRecord retLogRecord = m_CurrentLogRecord;
        
        // Move the current log record to next LSN.
        if (m_CurrentLogRecord != null)
            m_CurrentLogRecord = m_WalManager.getNextLogRec(m_CurrentLogRecord);

        return retLogRecord;
    }

    public void releaseResources() throws dbexcpException {
    }
}
