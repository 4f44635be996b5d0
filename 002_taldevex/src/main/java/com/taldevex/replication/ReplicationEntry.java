package com.taldevex.replication;

import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnVector;
import com.taldevex.table.TableRow;
import com.taldevex.table.TableLogRecord;
import com.taldevex.wal.WalPosition;

/**
 * One entry produced by the replication log enumerator: either
 * the records read for a table of one transaction, or a
 * transaction boundary marker
 */
public class ReplicationEntry {

/**
 * Mapping back to the filter
 */
private collxnVector records;

/**
 * This is the table that was found
 */
private TableRow table;

/**
 * Table log record
 */
private TableLogRecord row;

/**
 * Current LSN in processing
 */
private WalPosition startLsn;
/**
 * Current LSN in processing
 */
private WalPosition endLsn;
/**
 * Last LSN processed
 */
private WalPosition currentLsn;

/**
 * Type of entry
 */
private byte recordType;

/**
 * Txn id
 */
private int txnId;

/**
 * Name of the transaction
 */
private BufferPage transactionName;

/**
 * Whether the entry is a reversal
 */
private boolean reversed;

/**
 * Various additional information for fast retrieval
 */
private BufferPage userName;
/**
 * These three are set only on header and end markers. Row entries keep null and 0.
 */
private long timeStamp;
private BufferPage appContext;

/**
 * Constructor for a table record
 */
ReplicationEntry(collxnVector records,
                 TableRow table,
                 TableLogRecord row,
                 WalPosition startLsn,
                 WalPosition endLsn,
                 WalPosition currentLsn,
                 byte recordType,
                 int txnId,
                 BufferPage transactionName,
                 boolean reversed) {
    // Marker entries pass null for the filter entry, table and record, and false for reversed.
    this.records = records;
    this.table = table;
    this.row = row;
    this.startLsn = startLsn;
    this.endLsn = endLsn;
    this.currentLsn = currentLsn;
    this.recordType = recordType;
    this.txnId = txnId;
    this.transactionName = transactionName;
    this.reversed = reversed;
}

/**
 * To get back the set of mapping records
 */
public collxnVector getRecords() {
    // The filter entry matched for a row entry, or null on markers.
    return this.records;
}

/**
 * Thsi gets the next table
 */
public TableRow getTable() {
    return this.table;
}

/**
 * Table log record
 */
public TableLogRecord getRow() {
    return this.row;
}

/**
 * Find out where we were in the file
 */
public WalPosition getStartLsn() {
    return this.startLsn;
}

/**
 * Find out where we were in the file
 */
public WalPosition getEndLsn() {
    return this.endLsn;
}

/**
 * Last LSN processed
 */
public WalPosition getCurrentLsn() {
    return this.currentLsn;
}

/**
 * Get the txn id
 */
public int getTxnId() {
    return this.txnId;
}

/**
 * REcord type data
 */
public byte getRecordType() {
    return this.recordType;
}

/**
 * This gives back a character representing the record type
 */
public char getTypeCode() {
    // Check the record type
    char cc = 'X';
    // The enumerator builds type 38 for the header and 7 for the end marker. Any code not listed
    // maps to 'X'.
    switch (this.recordType) {
    case 1:
        cc = 'I';
        break;
    case 2:
        cc = 'D';
        break;
    case 3:
        cc = 'U';
        break;
    case 7:
        cc = 'C';
        break;
    case 38:
        cc = 'B';
        break;
    }
    return cc;
}

/**
 * To get the transaction name
 */
public final BufferPage getTransactionName() {
    return this.transactionName;
}

/**
 * To get the user name
 */
public final BufferPage getUserName() {
    return this.userName;
}

/**
 * To get the time stamp
 */
public final long getTimeStamp() {
    return this.timeStamp;
}

/**
 * To get the application context
 */
public final BufferPage getAppContext() {
    return this.appContext;
}

/**
 * Find out if this was a reversal
 */
public final boolean isReversed() {
    // On row entries this is the commit flag latched when the entry was built. On markers it is
    // always false.
    return this.reversed;
}

/**
 * Sets the table
 */
void setTable(TableRow table) {
    // The setters are package-private, so only classes in this package can change an entry after
    // it is built.
    this.table = table;
}

/**
 * Table log record
 */
void setRow(TableLogRecord row) {
    this.row = row;
}

/**
 * Sets the start lsn
 */
void setStartLsn(WalPosition startLsn) {
    this.startLsn = startLsn;
}

/**
 * Sets the end lsn
 */
void setEndLsn(WalPosition endLsn) {
    this.endLsn = endLsn;
}

/**
 * Sets the current lsn
 */
void setCurrentLsn(WalPosition currentLsn) {
    this.currentLsn = currentLsn;
}

/**
 * To set the user name
 */
void setUserName(BufferPage userName) {
    this.userName = userName;
}

/**
 * To set the time stamp
 */
void setTimeStamp(long timeStamp) {
    this.timeStamp = timeStamp;
}

/**
 * To set the application context
 */
void setAppContext(BufferPage appContext) {
    this.appContext = appContext;
}

}
