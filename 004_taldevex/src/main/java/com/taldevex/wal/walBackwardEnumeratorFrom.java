package com.taldevex.wal;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

/**
* This class implements enumeration interface for walManager class
*/
public class walBackwardEnumeratorFrom implements collxnIEnumerator {

    // Reference of collection of log files for which this object is enumerator.
    collxnHashtable m_LogFiles;

    // Start LSN
    walLSN m_CurrentLSN;

    // Points to the current log record that will be fetched during next call
    // to nextElement().
    walLogRecord m_CurrentLogRecord;

    /**
     * The record at the start LSN is loaded here, so the first nextElement returns that record
     * itself before any previous-LSN link is followed.
     */
    public walBackwardEnumeratorFrom(collxnHashtable logFiles, walLSN lsn) throws dbexcpException {
        m_LogFiles = logFiles;

        // Set the current LSN
        m_CurrentLSN = lsn;

        // Make the current log record point to the log record at the start LSN.
        walLogFile logFileWithLSNm = getLogFile(m_CurrentLSN.getFileNumber());
        m_CurrentLogRecord = new walLogRecord(logFileWithLSNm, m_CurrentLSN);
    }

    public boolean hasMoreElements() throws dbexcpException {
        if(m_CurrentLogRecord != null)
            return true;
        else
            return false;
    }

    /**
     * Call only while hasMoreElements is true: m_CurrentLogRecord is dereferenced without a null
     * check.
     */
    public Object nextElement() throws dbexcpException {
        walLogRecord returnLogRecord = m_CurrentLogRecord;

        // The walk ends when there is no previous LSN or when its file number is 0, so a
        // predecessor in file 0 is never loaded.
        if (m_CurrentLogRecord.getPreviousLSN() != null && m_CurrentLogRecord.getPreviousLSN().getFileNumber() != 0) {
            // Get the log file holding the previous log record
            walLogFile previousLSNFile = getLogFile(m_CurrentLogRecord.getPreviousLSN().getFileNumber());

            // Load the previous log record
            m_CurrentLogRecord = new walLogRecord(previousLSNFile, m_CurrentLogRecord.getPreviousLSN());

            m_CurrentLSN = m_CurrentLogRecord.getLSN();
        } else {
            // There is no previous LSN. So set the current log record to be null.
            m_CurrentLogRecord = null;
        }

        return returnLogRecord;
    }

    public void releaseResources() throws dbexcpException {
    }

    private walLogFile getLogFile(int fileNumber) {
        // The table is keyed by Integer file number, so the int must be boxed before lookup.
        Integer fileNumberObject = new Integer(fileNumber);

        return (walLogFile) m_LogFiles.get(fileNumberObject);
    }
}
