package com.taldevex.replication;

import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.file.TempFileUtil;
import com.taldevex.session.sessionManager;
import com.taldevex.table.TableRow;
import com.taldevex.table.TableLogRecord;
import com.taldevex.transxn.transxnLog;
import com.taldevex.wal.WalPosition;
import com.taldevex.wal.WalManager;
import com.taldevex.wal.WalLogRecord;

/**
 * Enumerates the log file for changes for applying those to other
 * database. The log record must be processed to determine whether
 * it is a 'data' log record, one of the begin markers, rollback or
 * a commit.
 */
public class ReplicationLogEnumerator implements collxnIEnumerator  {

/**
 * Size of the different caches and buffers
 */
private static int cacheSize = 0;
private static int mergeBufferSize = 0;
private static int spillBufferSize = 0;

/**
 * Error code
 */
private static final int REPLICATION_ERROR_CODE = 777001;

/**
 * The iterator on one transaction
 */
private collxnIEnumerator txnScan = null;

/**
 * The iterator on which the look-ahead merge loop is done
 */
private collxnIEnumerator lookaheadScan = null;

/**
 * The log manager
 */
private WalManager logManager;

/**
 * Save the header marker lsns for current use
 */
private WalPosition startLsn, fromLsn, toLsn;

/**
 * Filter entries; element 3 of each entry holds the id that
 * records are matched against
 */
private collxnVector txnFilters;

/**
 * Exhausted log
 */
private boolean exhausted = false;

/**
 * For reading the log records
 */
private int stackTop = -1;

/**
 * To be used as the iterator with recordsFrom()
 */
private collxnIEnumerator logIterator = null;

/**
 * To hold the set of records for one transaction
 */
private collxnVector pendingRecords;

/**
 * Last LSN processed
 */
private WalPosition lastLsn;

/**
 * The set of transactions that are active. The key is the
 * transaction id and the value is the first LSN of the transaction
 */
private collxnIntToObjHashtable txnFirstLsns = new collxnIntToObjHashtable();

/**
 * The open txn table
 */
private collxnIntToObjHashtable openTxnLsns = new collxnIntToObjHashtable();

/**
 * Where to start row scans for spool file
 */
private WalPosition scanStartLsn = null;

/**
 * The current table reference for page caching
 */
private TableRow currentTableRef;

/**
 * The current table log record for row level caching
 */
private TableLogRecord currentRecord;

/**
 * The previous table log record for undo data
 */
private TableLogRecord previousRecord;

/**
 * A saved row for scan
 */
private TableLogRecord savedRecord;

/**
 * Lsn niformation
 */
private WalPosition currentLsn;
private WalPosition nextLsn;
private WalPosition previousLsn;

/**
 * The current log record that is being processed
 */
private WalLogRecord currentLogRecord;

/**
 * The target transaction name
 */
private BufferPage targetTxnName;

/**
 * Flag if the current txn name matches
 */
private boolean txnMatched = false;

/**
 * Last commit flag read per record
 */
private boolean lastCommitFlag = false;

/**
 * Map partial rollback markers to data records that are part
 * of a top action
 */
private int skipCount = 0;

/**
 * Marker spill array
 */
private LsnSpillBuffer spillQueue = null;

/**
 * LSN that was peeked in spillQueue
 */
private WalPosition spillPeekLsn = null;

/**
 * See if the header entry was emitted or not
 */
private boolean headEmitted;

/**
 * Are we doing a spill or not?
 */
private boolean spillEnabled = false;

/**
 * The last commit or rollback state of a page
 */
private boolean lastSpillFlag = false;

/**
 * Constructor for an enumerator on the log records
 */
public ReplicationLogEnumerator(WalManager logManager,
                                collxnVector startLsns,
                                collxnVector txnFilters,
                                BufferPage targetTxnName,
                                boolean inSpillMode) {
    // The sizes are static and reloaded on every construction, so a value set through setCacheSize
    // lasts only until the next enumerator is built.
    loadCacheSizes();
    this.logManager = logManager;
    // startLsns must hold at least three positions: slot 0 is the start, slot 1 the from and slot
    // 2 the to LSN. current, next and previous LSN begin as copies of them.
    this.startLsn = (WalPosition) startLsns.elementAt(0);
    this.currentLsn = startLsn;
    this.fromLsn = (WalPosition) startLsns.elementAt(1);
    this.nextLsn = fromLsn;
    this.toLsn = (WalPosition) startLsns.elementAt(2);
    this.previousLsn = toLsn;
    this.txnFilters = txnFilters;
    this.targetTxnName = targetTxnName;
    this.spillEnabled = inSpillMode;
}

/**
 * See if this enumerator has more elements
 */
public boolean hasMoreElements() throws dbexcpException {
    // Advance to the next transaction and its set of records
    advanceToNextTxn();
    // Done!
    return (!this.exhausted);
}

/**
 * Returns the current element if type is a marker, to be
 * understood with little decoding
 */
public Object nextElement() throws dbexcpException {

    // Advance to the next set of records of the current txn
    // or move on to the next transaction
    advanceToNextTxn();

    // Clear the row reference
    currentTableRef = null;

    boolean primKey = false;
    byte replicatedType = (byte) 0;
    // A nonzero endReached makes this call return a transaction end marker of type 7 instead of a
    // row entry.
    int endReached = 0;
    WalLogRecord markerRecord = null;

    // Check if the header needs to be emitted
    if ((!headEmitted) && (stackTop > 0)) {
        // Make up an entry
        int typeCode = 38;
        // The header entry is built once per transaction, before any record is popped, from the
        // begin record in slot 0. It is only built when at least one record was collected. Type 38
        // shows as 'B' in ReplicationEntry.getTypeCode.
        WalLogRecord walRec = (WalLogRecord)
            this.pendingRecords.elementAt(0);
        WalPosition nlsn = walRec.getLsn();
        ReplicationEntry crp =
            new ReplicationEntry(null, null, null,
                                 currentLsn, nextLsn, nlsn,
                                 (byte) typeCode,
                                 walRec.getTxnId(),
                                 getTxnName(), false);
        // Put in additional information
        transxnLog tlog = new transxnLog(walRec);
        collxnIntToObjHashtable table = tlog.readAllCommitFields();
        crp.setUserName(tlog.getUserName(table));
        crp.setTimeStamp(tlog.getTimeStamp(table));
        crp.setAppContext(tlog.getAppContext(table));
        // headEmitted stays true until this transaction's end marker is returned, so the following
        // calls go on to pop records.
        headEmitted = true;
        return crp;
    }

    // stackTop indexes the top of pendingRecords. Slot 0 always holds the begin record, so
    // stackTop 0 means only that record is left.
    if (stackTop != 0) {
        // Records are popped until one lies on a different page from the previous one or cannot be
        // merged. Records on the same page merge into one TableRow, so a single entry covers all
        // of them.
        while (stackTop > 0) {
            // Read in the record
            if (this.popRecord()) {
                // currentTableRef is cleared on every call, so the first popped record opens the
                // row and fixes primKey and the record type for the whole entry.
                if (this.currentTableRef == null) {
                    // First traversal
                    primKey = this.currentRecord.getScanFlag();
                    this.currentTableRef =
                        this.currentRecord.read(primKey);
                    replicatedType = this.currentRecord.getRecordType();
                    // Check for the commit flag
                    if (spillEnabled)
                        this.lastSpillFlag = this.lastCommitFlag;
                } else if (this.currentRecord.samePage(this.previousRecord)) {
                    // Keep reading records
                    boolean res = this.currentRecord.readInto(
                        this.currentTableRef, primKey);
                    // The record that did not fit is pushed back by restoreRecords and starts the
                    // next entry.
                    if (!res) {
                        this.restoreRecords();
                        break;
                    }
                } else {
                    this.restoreRecords();
                    break;
                }
            }
        } // end while
        // Emit the end marker once all records are consumed
        if ((this.currentRecord == null) &&
            (stackTop == 0)) {
            endReached = 1;
            // The end marker is built from slot 0, the begin record. Dropping stackTop to -1 lets
            // the next advanceToNextTxn move on to another transaction.
            markerRecord = (WalLogRecord)
                this.pendingRecords.elementAt(this.stackTop);
            replicatedType = 7;
            this.stackTop--;
            headEmitted = false;
        }
    } else {
        // End marker of the transaction
        endReached = 1;
        // Reached when every record was returned by earlier calls. This call returns the end
        // marker and rearms the header for the next transaction.
        markerRecord = (WalLogRecord)
            this.pendingRecords.elementAt(this.stackTop);
        replicatedType = 7;
        this.stackTop--;
        // Emit the header again for the next transaction
        headEmitted = false;
    }

    // Check for marker records
    if (endReached != 0) {
        // Once a transaction has ended, begin markers and data records are compared only against
        // startLsn.
        this.fromLsn = this.startLsn;
        this.toLsn = this.startLsn;
        // advanceCurrentLsn drops this transaction from txnFirstLsns. currentLsn becomes the
        // oldest first LSN still pending, or this begin record's LSN when none is pending.
        this.advanceCurrentLsn();
        this.nextLsn = this.currentLogRecord.getLsn();
        this.previousLsn = this.currentLsn;
        ReplicationEntry crp =
            new ReplicationEntry(null, null, null,
                                 this.currentLsn, this.nextLsn,
                                 this.previousLsn, (byte) replicatedType,
                                 markerRecord.getTxnId(),
                                 this.getTxnName(), false);
        // Put in additional information
        transxnLog tlog =
            new transxnLog(markerRecord);
        collxnIntToObjHashtable table = tlog.readAllCommitFields();
        crp.setUserName(tlog.getUserName(table));
        crp.setTimeStamp(tlog.getTimeStamp(table));
        crp.setAppContext(tlog.getAppContext(table));
        return crp;
    }

    // previousLsn carries the LSN of the last record merged into this entry.
    this.previousLsn = this.currentRecord.getLsn();

    // See where we are in the filter table
    collxnVector ctr = null;
    int idx = 0;
    // Every data record passed matchesFilter with the same initCipher key, so this loop finds its
    // filter entry.
    int txnId = this.currentRecord.initCipher();
    for (idx = 0; idx < this.txnFilters.size(); idx++) {
        ctr = (collxnVector) this.txnFilters.elementAt(idx);
        if (txnId ==
            (((Integer)ctr.elementAt(3)).intValue()))
            break;
    }

    // Create the replication entry for the collected records
    boolean spillFlag = false;
    // Spill mode uses the flag latched when the entry's first record was popped. Otherwise it uses
    // the flag as it stands now.
    if (spillEnabled)
        spillFlag = this.lastSpillFlag;
    else
        spillFlag = this.lastCommitFlag;

    ReplicationEntry curPair =
        new ReplicationEntry(ctr,
                             this.currentTableRef,
                             this.currentRecord,
                             this.currentLsn,
                             this.nextLsn,
                             this.previousLsn,
                             replicatedType,
                             this.currentRecord.getTxnId(),
                             this.getTxnName(),
                             spillFlag);
    return curPair;
}

/**
 * Release resources
 */
public void releaseResources() throws dbexcpException {
    // A second call does nothing, because the field is cleared.
    if (this.spillQueue != null) {
        this.spillQueue.close();
        this.spillQueue = null;
    }
}

/**
 * Find out where we are
 */
public WalPosition getCurrentLsn() {
    return this.currentLsn;
}

/**
 * Find out next lsn
 */
public WalPosition getNextLsn() {
    return this.nextLsn;
}

/*
 * Get the transaction filter list
 */
public collxnVector getTxnFilters() {
    return this.txnFilters;
}

/**
 * To advance to the next transaction
 */
private void advanceToNextTxn()
    throws dbexcpException {

    // See if this is the first time to advance
    if (this.stackTop >= 0)
        return;

    // While stackTop >= 0 the current transaction still has records, so hasMoreElements and
    // nextElement may both call this without skipping anything. The first call opens the log at
    // startLsn. Later calls first move currentLsn past the finished transaction.
    if (logIterator == null) {
        logIterator = this.logManager.recordsFrom(startLsn);
    } else
        this.advanceCurrentLsn();

    // Look for the next begin marker after the from LSN
    while (logIterator.hasMoreElements()) {
        WalLogRecord walRec = (WalLogRecord)
            logIterator.nextElement();
        // processRecord returns true only for a subtype-seven record whose LSN lies past fromLsn.
        if (this.processRecord(walRec)) {
            this.startTransaction(walRec);
            // If nothing was present then just leave it and
            // move on
            if (this.stackTop < 0) {
                this.removeOpenTxn(currentLogRecord);
                continue;
            }
            // Returns with stackTop >= 0, which holds this transaction until nextElement pops its
            // end marker.
            return;
        }
    }

    // No more transactions in target sequence
    this.exhausted = true;
}

/*
 * Read in the current record and take note of
 * the various events that occurred
 */
private boolean processRecord(WalLogRecord walRec)
    throws dbexcpException {

    int txnId = walRec.getTxnId();
    WalPosition lsn = walRec.getLsn();

    // Record the first LSN of each transaction
    if (txnId != 0) {
        // Only the first LSN of each transaction is kept, and id 0 is never tracked.
        // advanceCurrentLsn and minPendingLsn rely on this table.
        Object oldList =
            this.txnFirstLsns.get(txnId);
        if (oldList == null)
            txnFirstLsns.put(txnId, lsn);
    }

    if (walRec.isSubTypeSeven()) {
        // If after the from LSN, start recording entries
        if (this.isAfterStartLsn(walRec)) {
            // See if the name matches
            this.txnMatched = this.matchesTxnName(walRec);
            // Reset at each begin marker so that a flag from an earlier transaction does not carry
            // over.
            this.lastCommitFlag = false;
            return true;
        } else {
            // Remove from the open table
            this.removeOpenTxn(walRec);
        }
    } else if (walRec.isSubTypeEight()) {
        // Remove from open transaction list
        this.removeOpenTxn(walRec);
        // removeOpenTxn only clears txnFirstLsns, so the open-table entry is removed separately.
        this.openTxnLsns.remove(txnId);
    } else {
        // Is the txn open?
        boolean isOpen =
            (this.openTxnLsns.get(txnId) != null);
        // A transaction enters openTxnLsns at its first record that readUndoRecord accepts.
        // startTransaction later uses that LSN as scanStartLsn to decide whether to spill.
        if (!isOpen) {
            // Read the undo from the log
            TableLogRecord undoRec =
                this.readUndoRecord(walRec);
            // If it has a top action record
            if (undoRec != null)
                this.openTxnLsns.put(txnId, lsn);
        }
    }
    return false;
}

/**
 * See if the lsn in the specified log record is after
 * the from LSN. Without a from LSN every record matches.
 */
private boolean isAfterStartLsn(WalLogRecord walRec)
    throws dbexcpException {

    // The test is strictly greater, so a begin marker exactly at fromLsn is not taken.
    if ((fromLsn == null) ||
        (walRec.getLsn().compareTo(this.fromLsn) > 0))
        return true;
    return false;
}

/*
 * See if the target txn name matches the txn name
 * in the specified record
 */
private boolean matchesTxnName(WalLogRecord walRec)
    throws dbexcpException {

    // Get the transaction name
    BufferPage curTxnName =
        new transxnLog(walRec).getTransactionName();

    // Match them up
    if (this.targetTxnName == null)
        return false;

    if (curTxnName == null)
        return false;

    // If either name is null the result is false. Without a target name txnMatched is always
    // false, and no record is dropped for lacking the commit flag.
    if (this.targetTxnName.compareTo(curTxnName) == 0)
        return true;

    return false;
}

/**
 * To start processing one transaction
 */
private void startTransaction(WalLogRecord currentLogRecord)
    throws dbexcpException {

    // Slot 0 of pendingRecords is always the begin record, and data records start at slot 1.
    this.currentLogRecord = currentLogRecord;
    // Initialize for a new set of records in the txn
    this.previousRecord = null;
    this.currentRecord = null;
    this.stackTop = -1;
    this.pendingRecords = new collxnVector();
    this.pendingRecords.addElement(this.currentLogRecord);
    this.stackTop++;
    this.lastLsn = null;
    this.lookaheadScan =
        this.logManager.recordIterator(
            currentLogRecord.getLsn());
    // This is non-null only if processRecord saw a top action record for the transaction.
    this.scanStartLsn =
        (WalPosition) this.openTxnLsns.get(
            this.currentLogRecord.getTxnId());

    while (this.lookaheadScan.hasMoreElements()) {
        WalLogRecord walRec = (WalLogRecord)
            this.lookaheadScan.nextElement();

        // Check if the record is before the saved LSN
        boolean recsOver = this.isBeforeStart(walRec);
        // The lookahead stops at the first record whose previous LSN points before startLsn.
        if (recsOver) {
            this.lookaheadScan.releaseResources();
            this.lookaheadScan = null;
            // Hitting that boundary after data has been collected fails with error 70000 carrying
            // code 777001.
            if (this.stackTop > 0)
                throw new dbexcpException(
                    70000,
                    new Object[] {
                        String.valueOf(REPLICATION_ERROR_CODE)});
            break;
        }

        // Read in the log record
        this.collectRecord(walRec);

        // Too many records in memory, switch to a scan
        if (this.stackTop == mergeBufferSize) {
            // Before going on, spill the txn!
            if (this.scanStartLsn != null) {
                // Spill the top action records of the current txn
                this.flushSpill();
            }
            // Quit the loop
            this.lookaheadScan.releaseResources();
            this.lookaheadScan = null;
            // Rescan the transaction from its first LSN
            this.lastCommitFlag = false;
            // Once stackTop reaches mergeBufferSize (4 * cacheSize, e.g. 24028 for the default
            // 6007), collection stops and popRecord reads from this rescan instead. flushSpill
            // must run before the release because it keeps reading lookaheadScan.
            this.txnScan =
                this.logManager.recordsFrom(
                    (WalPosition) this.txnFirstLsns.get(
                        this.currentLogRecord.getTxnId()));
            break;
        }
    }
    // Release the lookahead scan if the loop left it open
    if (this.lookaheadScan != null) {
        this.lookaheadScan.releaseResources();
        this.lookaheadScan = null;
    }
}

/*
 * Collect records in memory, return marker records in
 * a separate area and process other records
 */
private void collectRecord(WalLogRecord walRec)
    throws dbexcpException {

    // Read in the log record
    TableLogRecord log = this.readRecord(walRec, true);
    if (log != null) {
        // Skip records of a matched transaction without
        // the commit flag unless spilling
        if ((!spillEnabled) &&
            this.txnMatched &&
            (!this.lastCommitFlag))
            return;
        // Look if it is a partial rollback
        if (log.isTopActionRecord()) {
            // Increment counter
            this.skipCount++;
            // A top action record raises skipCount. Each later data record uses up one count and
            // is dropped, so cancelled records never reach the stack.
            return;
        }
        // See if this needs to be skipped because it
        // has a top actions record
        if (this.skipCount > 0) {
            this.skipCount--;
            return;
        }
        // Nothing, write out if necessary
        if (this.pendingRecords.size() == 0) {
            // Keeps slot 0 as the begin record if the vector is empty.
            this.pendingRecords.addElement(
                this.currentLogRecord);
            // Account for this also
            this.stackTop++;
        }
        // Slots up to cacheSize hold whole records, and later slots hold only LSNs, which
        // popRecord reloads with findRecord. With cacheSize 6007, slots 1 to 6007 hold records and
        // slot 6008 onward holds LSNs.
        if (this.stackTop < cacheSize)
            this.pendingRecords.addElement(log);
        else
            this.pendingRecords.addElement(log.getLsn());
        this.stackTop++;
        lastLsn = log.getLsn();
    } else if (this.spillEnabled) {
        // Might be an interesting marker
        if (this.isRelevantMarker(walRec)) {
            // Markers follow the same slot rule as data records.
            if (this.stackTop < cacheSize)
                this.pendingRecords.addElement(walRec);
            else
                this.pendingRecords.addElement(walRec.getLsn());
            this.stackTop++;
        }
    } else {
        // Quickly look for m/c records
        this.applyVwFlags(walRec, false);
    }
}

/**
 * Spill the LSNs of the rolled back top action records of the
 * current transaction so the later scan can skip them
 */
private void flushSpill()
    throws dbexcpException {

    // Close any queue left from an earlier transaction
    this.releaseResources();
    this.spillPeekLsn = null;
    // Each block holds spillBufferSize (8 * cacheSize) LSNs, written to a temp file under the
    // database home.
    this.spillQueue =
        new LsnSpillBuffer(
            spillBufferSize,
            TempFileUtil.createTempFile(
                "repl", this.getDatabaseHome()));

    // The loop stops once skipCount is back to 0 and a record below scanStartLsn has been seen, or
    // when the lookahead ends.
    boolean spillOverflowed = false;
    while (this.lookaheadScan.hasMoreElements()) {
        WalLogRecord walRec =
            (WalLogRecord) this.lookaheadScan.nextElement();
        WalPosition lsn = walRec.getLsn();

        // Set the flag
        if (this.scanStartLsn.compareTo(lsn) > 0)
            spillOverflowed = true;

        // See if there is a record
        TableLogRecord log = this.readRecord(walRec, true);
        if (log == null)
            continue;

        // Look if it is a partial rollback
        if (log.isTopActionRecord()) {
            // Increment counter
            this.skipCount++;
            continue;
        }

        // Only records cancelled by a top action are spilled.
        if (this.skipCount <= 0)
            continue;
        this.skipCount--;

        // Add this element into the spill array
        this.spillQueue.addLsn(log.getLsn());

        // Check if we can come out
        if ((this.skipCount == 0) &&
            spillOverflowed) {
            break;
        }
    }

    // Switch the queue to reading
    this.spillQueue.finishWriting();
}

/*
 * Reads in the table record from the log record
 */
private TableLogRecord readRecord(WalLogRecord walRec,
                                    boolean doForward)
    throws dbexcpException {

    // doForward selects isPageChange for collection and isPageUpdate for the rescan.
    boolean hasValue;
    if (doForward)
        hasValue = walRec.isPageChange();
    else
        hasValue = walRec.isPageUpdate();
    // A record is returned only if it lies past toLsn, getTxnManager is true and it passes
    // matchesFilter. Anything else yields null.
    if (walRec.isSpecialBegin() && hasValue) {
        // Make the compare
        if (walRec.getLsn().compareTo(toLsn) > 0) {
            TableLogRecord log =
                new TableLogRecord(walRec);
            if (log.getTxnManager()) {
                return matchesFilter(log) ? log : null;
            }
        }
    }
    return null;
}

/*
 * Reads in the top action table record from the log record
 */
private TableLogRecord readUndoRecord(WalLogRecord walRec)
    throws dbexcpException {

    // Same filters as readRecord, but for top action records.
    if (walRec.isSpecialBegin() &&
        walRec.isTopActionRecord()) {
        // Make the compare
        if (walRec.getLsn().compareTo(toLsn) > 0) {
            TableLogRecord log =
                new TableLogRecord(walRec);
            if (log.getTxnManager()) {
                return matchesFilter(log) ? log : null;
            }
        }
    }
    return null;
}

/*
 * Updates the commit flag from a compensation record
 */
private void applyVwFlags(WalLogRecord walRec,
                          boolean doForward)
    throws dbexcpException {

    // Only compensation records change the flag. Forward stores the subtype-27 test and backward
    // stores the subtype-28 test.
    if (walRec.isCompensation()) {
        ReplicationLogRecord log =
            new ReplicationLogRecord(walRec);
        if (doForward)
            this.lastCommitFlag = log.initCipher();
        else
            this.lastCommitFlag = log.currentTransaction();
    }
}

/*
 * Popping off a series of records
 */
private boolean popRecord()
    throws dbexcpException {

    // Returns false only when a marker is popped in spill mode. The marker updates the flag but
    // produces no row.
    boolean logValue = true;
    WalLogRecord log = null;
    // Without txnScan records come from the stack top. Otherwise they come from the rescan.
    if (this.txnScan == null) {
        // Save current for undo
        this.previousRecord = this.currentRecord;
        // Get the first record specified
        Object saveValue =
            this.pendingRecords.elementAt(
                this.stackTop);
        if (this.spillEnabled) {
            log = null;
            boolean disposeObjectRef = false;
            // Get that
            if (this.stackTop > cacheSize) {
                log = this.logManager.findRecord(
                    (WalPosition) saveValue);
                disposeObjectRef = true;
            } else
                log = (WalLogRecord) saveValue;
            if (this.isRelevantMarker(log)) {
                this.applyVwFlags(log, true);
                logValue = false;
            } else {
                // Put in the save value
                if (disposeObjectRef)
                    this.currentRecord =
                        new TableLogRecord(log);
                else
                    this.currentRecord =
                        (TableLogRecord) saveValue;
            }
        } else {
            if (this.stackTop > cacheSize) {
                log = this.logManager.findRecord(
                    (WalPosition) saveValue);
                // Put in the save value
                this.currentRecord =
                    new TableLogRecord(log);
            } else
                this.currentRecord =
                    (TableLogRecord) saveValue;
        }
        this.stackTop--;
        this.savedRecord = null;
    } else
        this.currentRecord = nextScanRecord();
    return logValue;
}

/*
 * Restore the pending records where this one was pushed
 */
private void restoreRecords() {
    this.savedRecord = this.currentRecord;
    this.currentRecord = this.previousRecord;
    this.previousRecord = null;
    // In stack mode the record is put back just by raising stackTop, since its slot was never
    // cleared. In scan mode nextScanRecord replays savedRecord first.
    if (this.txnScan == null)
        this.stackTop++;
}

/*
 * Scans the next record and stops at the last one that
 * is in the position
 */
private TableLogRecord nextScanRecord()
    throws dbexcpException {

    // A record parked by restoreRecords is returned before the scan reads further.
    if (this.savedRecord != null) {
        this.previousRecord = this.currentRecord;
        this.currentRecord = this.savedRecord;
        this.savedRecord = null;
        return this.currentRecord;
    }

    // Revectoring
    this.previousRecord = this.currentRecord;
    TableLogRecord record = null;

    // Get the records
    boolean breakOut = false;
    while (this.txnScan.hasMoreElements()) {
        WalLogRecord log = (WalLogRecord)
            txnScan.nextElement();
        WalPosition newLsn = log.getLsn();
        int idNow = log.getTxnId();
        // Skip records of other transactions
        if (idNow != this.currentLogRecord.getTxnId())
            continue;
        record = this.readRecord(log, false);
        if (record == null) {
            // Look at m/c records
            this.applyVwFlags(log, true);
            // Remove if the top did the same thing
            if (this.spillEnabled) {
                // In spill mode, a compensation record whose LSN equals the top slot pops that
                // slot.
                if (log.isCompensation()) {
                    // compare
                    WalPosition tos =
                        (WalPosition) this.pendingRecords.
                        elementAt(this.stackTop);
                    if (newLsn.compareTo(tos) == 0)
                        this.stackTop--;
                }
            }
            continue;
        }
        // This completes one record
        if ((!this.spillEnabled) &&
            this.txnMatched &&
            (!this.lastCommitFlag)) {
            // The same commit-flag skip as in collectRecord.
            continue;
        }
        // Look at the spill array
        if (this.spillQueue != null) {
            // Only the peeked LSN is compared, so a record is skipped only if it is the next LSN
            // in the queue. When the queue is empty it is closed.
            if (this.spillPeekLsn == null)
                this.spillPeekLsn =
                    this.spillQueue.nextLsn();
            // Pump out elements!
            if (this.spillPeekLsn != null) {
                // Check the element
                if (this.spillPeekLsn.equals(newLsn)) {
                    // Pump in next element
                    this.spillPeekLsn =
                        this.spillQueue.nextLsn();
                    continue;
                }
            } else {
                // Now close the spill scan
                this.spillQueue.close();
                this.spillQueue = null;
                this.spillPeekLsn = null;
            }
        }
        // Compare the same record's LSN upto only one data
        WalPosition tos =
            (WalPosition) this.pendingRecords.
            elementAt(this.stackTop);
        // Reaching the record at the stack top pops it and ends the rescan, and later pops come
        // from the stack. Any other record is returned with the scan kept open.
        if (newLsn.compareTo(tos) == 0) {
            // Pop off the record
            this.stackTop--;
            breakOut = true;
            break;
        } else
            break;
    }

    // Release the scan once it reached the top of the stack
    if (breakOut) {
        this.txnScan.releaseResources();
        this.txnScan = null;
    }
    return record;
}

/**
 * Moves the current lsn past the current transaction
 */
private void advanceCurrentLsn()
    throws dbexcpException {
    // With first LSNs pending at 40 and 25, currentLsn becomes 25.
    this.txnFirstLsns.remove(
        this.currentLogRecord.getTxnId());
    if (this.txnFirstLsns.size() > 0) {
        // Get the min lsn
        this.currentLsn = minPendingLsn();
    } else
        this.currentLsn = this.currentLogRecord.getLsn();
}

/*
 * Removes a transaction
 */
private void removeOpenTxn(WalLogRecord walRec) {
    // When no transaction remains pending, currentLsn moves up to this record.
    this.txnFirstLsns.remove(walRec.getTxnId());
    // Reset the LSN
    if (this.txnFirstLsns.size() == 0)
        this.currentLsn = walRec.getLsn();
}
    
/**
 * Finds the minimum pending lsn
 */
private WalPosition minPendingLsn()
    throws dbexcpException {
    // The result is null only for an empty table, and callers check the size first.
    WalPosition lsn = null;

    // Look for the starting lsn
    collxnIEnumerator enumer =
        this.txnFirstLsns.elements();
    while (enumer.hasMoreElements()) {
        WalPosition test =
            (WalPosition) enumer.nextElement();
        if (lsn == null ||
            (test.compareTo(lsn) < 0))
            lsn = test;
    }
    return lsn;
}

/*
 * Does this matches the filter?
 */
private boolean matchesFilter(TableLogRecord log)
    throws dbexcpException {

    // See where we are in the filter table
    collxnVector ctr = null;
    int idx = 0;
    // Element 3 of each filter entry must be an Integer.
    int txnId = log.initCipher();
    for (idx = 0; idx < txnFilters.size(); idx++) {
        ctr = (collxnVector) txnFilters.elementAt(idx);
        if (txnId ==
            (((Integer)ctr.elementAt(3)).intValue())) {
            return true;
        }
    }
    return false;
}

/**
 * Get the transaction name
 */
private BufferPage getTxnName()
    throws dbexcpException {
    // The name is read from the current transaction's begin record, parsed again on every call.
    return new transxnLog(currentLogRecord).
        getTransactionName();
}

/**
 * Is the current record an interesting marker
 */
private final boolean isRelevantMarker(WalLogRecord walRec)
    throws dbexcpException {
    if (walRec.isCompensation()) {
        ReplicationLogRecord log =
            new ReplicationLogRecord(walRec);
        if (log.initCipher() ||
            log.currentTransaction())
            return true;
    }
    return false;
}

/**
 * See if the previous lsn of the log record is
 * smaller than the start lsn
 */
private final boolean isBeforeStart(WalLogRecord walRec) {
    // Check if the record is before the saved LSN
    WalPosition thisLsn = walRec.getPrevLsn();
    // A null or zero previous LSN never ends the lookahead.
    boolean recsOver = (thisLsn != null) &&
        (! thisLsn.isZero()) &&
        (thisLsn.compareTo(this.startLsn) < 0);
    return recsOver;
}

/**
 * To load in the default cache size
 */
private static void loadCacheSizes() {
    // Loading in the cache buffers and stuff
    cacheSize = 6007;
    // The default 6007 applies only when there are no process ini properties. Otherwise cache.size
    // replaces it.
    if (dbgaMain.getProcessIniProps() != null) {
        cacheSize = dbgaMain.getProcessIniProps().
            getIntValue("cache.size");
    }
    // For example, 6007 gives a merge size of 24028 and a spill block of 48056.
    mergeBufferSize = 4 * cacheSize;
    spillBufferSize = 8 * cacheSize;
}

/**
 * Resert cache size
 */
public final static void setCacheSize(int newSize) {
    // These sizes are shared by all enumerators and are reset when the next one is constructed.
    cacheSize = newSize;
    mergeBufferSize = 4 * cacheSize;
    spillBufferSize = 8 * cacheSize;
}

/**
 * Get the database home
 */
private String getDatabaseHome() {
    return sessionManager.getCurrentDatabase().getDbProps().getStrValue("database.home");
}

/**
 * Reload the cache sizes
 */
public final static void reloadCacheSizes() {
    loadCacheSizes();
}

}
