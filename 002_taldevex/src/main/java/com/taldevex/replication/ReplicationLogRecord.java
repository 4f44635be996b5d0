package com.taldevex.replication;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.wal.WalPosition;
import com.taldevex.wal.WalLogRecord;

/**
 * Log record used to read the commit markers of a transaction
 */
public class ReplicationLogRecord extends
    com.taldevex.wal.WalLogRecord {

/**
 * Constructor for this log record
 */
public ReplicationLogRecord() {}

/**
 * A common constructor
 */
public ReplicationLogRecord(byte logType,
                              byte subType) {
    setLogType(logType);
    setSubType(subType);
}

/**
 * For parsing efficiency
 */
public ReplicationLogRecord(final WalLogRecord walRec)
    throws dbexcpException {
    this();
    // Copies the fields of walRec so the subtype tests read the wrapped record.
    this.copyFrom(walRec);
}

/**
 * Gets the class type of automatic log record
 */
public byte getClassType() {
    // The result is always 7, whatever the record holds.
    return 7;
}

/**
 * See if it is a transaction begin marker in the log
 */
public boolean initCipher() {
    // Get the subtype
    byte subType = this.getSubType();
    // True only for subtype 27. currentTransaction tests for 28, and isRelevantMarker accepts
    // either one.
    return (subType == 27);
}

/**
 * See if it is a transaction end marker in the log
 */
public boolean currentTransaction() {
    // Get the subtype
    byte subType = this.getSubType();
    return (subType == 28);
}

/**
 * Returns the lsn for the log type and subtype of this record
 */
public WalPosition getTxnManager()
    throws dbexcpException {
    return super.logRecord(getLogType(), getSubType());
}

}
