package com.taldevex.replication;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walLogRecord;

/**
 * A replication log record without row data, such as the marker that the UNISYNC LOG MARKER
 * command writes into the current transaction: its log type and record type (the marker type)
 * are all it carries.
 */
public class replicationLog extends walLogRecord
{
    private byte m_ReplLogType;
    private byte m_ReplRecType;

    public replicationLog(byte logType, byte recType)
    {
        m_ReplLogType = logType;
        m_ReplRecType = recType;
    }

    public byte getClassType()
    {
        return REPLICATION_LOG_CLASS;
    }

    /**
     * Writes the record and makes it the last LSN of the current transaction.
     */
    public walLSN writeLog() throws dbexcpException
    {
        return writeReplicationLog(m_ReplLogType, m_ReplRecType);
    }
}
