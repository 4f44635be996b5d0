package com.taldevex.wal;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

import java.io.IOException;

/**
 * This class iterates through the log with the first call to nextElement 
 * returning, the first log record entry for a transaction which committed.
 *
 */
public class walForwardSortedEnum extends walForwardEnumeratorFrom implements collxnIEnumerator
{

    collxnHashtable m_RecHashTable = new collxnHashtable();
    /**
     * Number of pending entries in m_RecHashTable; zero means the next call scans forward in the
     * log.
     */
    int m_walRecCount = 0;
    /**
     * File from the last forward scan.
     */
    walLogFile m_logFile = null;
    /**
     * LSN of the current record.
     */
    walLSN m_CurrentLSN;

    /**
     * Returns an element from the interface.
     *
     * @return The next element in the enumeration.
     * @exception dbexcpException Basic DBE Exception
     */
    public Object nextElement() throws dbexcpException
    {
        walLogRecord recordToReturn = m_CurrentLogRecord;
        walLogFile lf;
        walLSN LSN;

        try
        {
            //if records of a committed transaction are still pending, return
            //them first, irrespective of the current record being pointed to
            if (m_walRecCount == 0)
            {
                // A new forward scan starts only when no entries from an earlier commit remain
                // pending.
                lf = m_WalManager.getLogFile(m_CurrentLSN.getFileNumber());
                m_logFile = lf;
                walLSN currentLSN = new walLSN(m_CurrentLSN.getFileNumber(),
                        m_CurrentLSN.getBytesOffset() + m_CurrentLogRecord.getLength());

                // No more log records in here
                if (currentLSN.getBytesOffset() == lf.length())
                {
                    // Reaching the file length returns null as the element and also clears the
                    // current record.
                    m_CurrentLogRecord = null;
                    return null;
                }
                else
                {
                    m_CurrentLogRecord = new walLogRecord(lf, currentLSN);
                    m_CurrentLSN = m_CurrentLogRecord.getLSN();

                    // skip records without a transaction id
                    while (m_CurrentLogRecord.getTransactionId() == 0)
                    {
                        // Records with transaction id 0 are stepped over by adding their length to
                        // the offset.
                        currentLSN = new walLSN(m_CurrentLSN.getFileNumber(), 
                            m_CurrentLSN.getBytesOffset() + m_CurrentLogRecord.getLength());
                        if (currentLSN.getBytesOffset() == lf.length())
                        {
                            m_CurrentLogRecord = null;
                            return null;
                        }
                        m_CurrentLogRecord = new walLogRecord(lf, currentLSN);
                        m_CurrentLSN = m_CurrentLogRecord.getLSN();
                    }
                    //cache next rec..
                    walLogRecord nxtRec = m_CurrentLogRecord;

                    //If this is a commit record
                    if (nxtRec.getRecType() == walConstants.WAL_LOG_TYPE_COMMIT)
                    {
                        // A commit record starts a walk back along the transaction's previous-LSN
                        // chain, storing each LSN in m_RecHashTable under a counter key.
                        m_walRecCount++;
                        m_RecHashTable.put(new Integer(m_walRecCount), nxtRec.getLSN());
                        //Keep collecting recs for that txid until the previous LSN is 0:0
                        while (nxtRec.getPreviousLSN().getFileNumber() != 0 || nxtRec.getPreviousLSN().getBytesOffset() != 0)
                        {
                            // A previous LSN of 0:0 marks the first record of the transaction and
                            // stops the walk.
                            walLSN prvLSN = nxtRec.getPreviousLSN();
                            nxtRec = new walLogRecord(m_WalManager.getLogFile(prvLSN.getFileNumber()), prvLSN);
                            m_walRecCount++;
                            m_RecHashTable.put(new Integer(m_walRecCount), prvLSN);
                        }
                        //Returning first temp rec
                        recordToReturn = nxtRec;
                        //Made this switch as we are going to return 
                        //m_current which is one less than actual
                        m_walRecCount--;
                    }
                }
                // When no commit is found, recordToReturn is still the record that was current on
                // entry, so the record read in this call comes back on a later call.
                return recordToReturn;
            }
            // This would be executed only when a commit rec was previously encountered and
            // temp recs are filled upto in the temp table.

            LSN = (walLSN) m_RecHashTable.get(new Integer(m_walRecCount));
            // Pending entries are handed out from the highest key down, and the table is cleared
            // once the count reaches zero.
            m_CurrentLogRecord = new walLogRecord(m_WalManager.getLogFile(LSN.getFileNumber()), LSN);
            m_walRecCount--;
            //Last temp rec has been returned, so clear the temp tbl
            if (m_walRecCount == 0)
            {
                m_RecHashTable.clear();
            }
            return m_CurrentLogRecord;
        }
        catch (IOException e)
        {
            throw new dbexcpException(dbexcpException.dbexcpLogMgrError, e.toString());
        }
    }

    /**
     * Initialize the enumerator
     * @param walMgr the wal manager holding all the log files in the system.
     * @param startLSN LSN from which we have to start the enumeration.
     */
    public walForwardSortedEnum(walManager walMgr, walLSN startLSN) throws dbexcpException
    {
        // The parent reads the record at startLSN; the scan in nextElement begins after that
        // record.
        super(walMgr, startLSN);
        m_CurrentLSN = startLSN;
    }
}
