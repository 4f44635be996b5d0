package com.taldevex.replication;

import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.file.TempFileFactory;
import com.taldevex.table.ColumnMap;
import com.taldevex.table.TableRecord;
import com.taldevex.transxn.transxnLog;
import com.taldevex.wal.LogPosition;
import com.taldevex.wal.LogRecord;
import com.taldevex.wal.WalManager;

/**
 * A collxnIEnumerator implementation for the log replication
 * algorithm.
 */
public class ReplicationLogIterator
    implements collxnIEnumerator
{
	/**
	 * Stack size limits are shared by every instance and are reset from the global properties each
	 * time an iterator is constructed.
	 */
	private static int cacheSize = 0;
	private static int largeCacheSize = 0;
	private static int hugeCacheSize = 0;

	private WalManager logManager;
	private LogPosition startLsn;
	private LogPosition lowerLsn;
	private LogPosition upperLsn;
	private collxnVector specs;
	private boolean exhausted = false;
	private int stackTop = -1;
    private collxnIEnumerator recordIterator = null;
    private collxnIEnumerator scanRecords = null;
    private collxnVector stack;
    private LogPosition lastLsn;
    private collxnIntToObjHashtable openLsns = new collxnIntToObjHashtable();
    private collxnIntToObjHashtable pendingLsns = new collxnIntToObjHashtable();
    private LogPosition boundaryLsn = null;
	private ColumnMap tableRef;
	private TableRecord currentRecord;
	private TableRecord previousRecord;
	private TableRecord pushedRecord;
	private LogPosition currentLsn;
	private LogPosition nextLsn;
	private LogPosition recordLsn;
	private LogRecord currentLog;
	private ByteStream txnFilter;
	private boolean txnMatched = false;
    private boolean markerPending = false;
    private int nestingDepth = 0;

	private collxnIEnumerator txnRecords = null;
	private SpillQueue spool = null;
	private LogPosition spoolLsn = null;

	/**
	 * Construct a ReplicationLogIterator.
	 */
	public ReplicationLogIterator(WalManager lm, collxnVector extent, collxnVector specs, ByteStream name)
	{
		// Initialize the cache sizes.
		initCacheSizes();

		logManager = lm;
		// The extent must hold at least three LogPositions: the scan start, the lower bound for
		// commits and the upper bound for table changes.
		startLsn = currentLsn = (LogPosition)extent.elementAt(0);
		lowerLsn = nextLsn = (LogPosition)extent.elementAt(1);
		upperLsn = recordLsn = (LogPosition)extent.elementAt(2);
		this.specs = specs;
		txnFilter = name;
	}

	/**
	 * Determine if there are more elements in the enumerator.
	 * May thrown a dbexcpException
	 *
	 * @return  True if there are more elements in the enumerator,
	 *          false otherwise.
	 */
	public boolean hasMoreElements() throws dbexcpException
	{
		fetchNext();
		return (exhausted == false);
	}

	/**
	 * Gets the next element in the enumerator.
	 * May thrown a dbexcpException
	 * 
	 * @return  A ReplicationRecord containing the LSN and table
	 *			record.
	 */
	public Object nextElement() throws dbexcpException
	{
		fetchNext();
		int tableId = 0;
		tableRef = null;
		boolean objectLocator = false;
		byte type = 0;
		boolean controlRecord = false;
		LogRecord wc = null;

        // Slot 0 of the stack always holds the commit record, so a top of 0 means only the control
        // record remains to be returned.
        if (stackTop != 0)
        {
            // Now getting the insert, delete, or update records.
            while (stackTop > 0)
            {
                // Records are popped newest-first, or read forward from the log once the scan hit
                // the large cache limit; consecutive records are merged while they share a
                // transaction and a table.
                loadPrevious();

                if (tableRef == null)
                {
                    objectLocator = currentRecord.isFlagged();
                    tableRef = currentRecord.getTable(objectLocator);
                    type = currentRecord.getType();
                }
                else if ((currentRecord.isSameTransaction(previousRecord) == false) ||
                    (currentRecord.isSameTable(tableRef, objectLocator) == false))
                {
                    // A log record from a different transaction or table
                    // was found.  We drop through and construct what we've 
                    // got for this transaction so far.
                    restoreStep();
                    // The record that ended the run is pushed back, so the next call starts its
                    // own group with it.
                    break;
                }
            }
        }
        else
        {
            // Processing the commit record.
            controlRecord = true;
            // The commit record is returned last, once all its changes have been handed out.
            wc = (LogRecord)stack.elementAt(stackTop);
            // Control record type.
            type = 7;
            stackTop--;
        }

        // For control log records, we return an indication of
        // which transaction to retire.
        if (controlRecord)
        {
            // Collapsing both bounds onto the start LSN makes later filtering accept every change
            // after the start position.
            lowerLsn = startLsn;
            upperLsn = startLsn;
            updateCurrentLsn();
            // The next LSN is the commit just retired, so a restart resumes after it.
            nextLsn = currentLog.getLsn();
            recordLsn = currentLsn;
            return new ReplicationRecord(null, null, null, currentLsn, nextLsn,
                                         recordLsn, type, wc.getTransactionId());
        }

		recordLsn = currentRecord.getLsn();

		// Find the appropriate spec for this table.
		collxnVector spec = null;
		tableId = currentRecord.getTableId();
		// If no spec matches the table id, the last spec in the list is used, because the loop
		// leaves it in place.
		for (int i = 0; i < specs.size(); i++)
		{
			// Grab the table spec
			spec = (collxnVector)specs.elementAt(i);
			if (tableId == ((Integer)spec.elementAt(3)).intValue())
				break;
		}

		return new ReplicationRecord(spec, tableRef, currentRecord, currentLsn,
                                     nextLsn, recordLsn, type, currentRecord.getTransactionId());
	}

    /**
     * Release all spooled resources.
     */
    public void releaseResources() throws dbexcpException
    {
        // Calling this more than once is harmless, because the spool is cleared once it is closed.
        if (spool != null)
        {
            spool.close();
            spool = null;
        }
    }

    /**
     * Access the ending LSN for this enumerator.
     */
    public LogPosition getCurrentLsn()
    {
        return currentLsn;
    }

    /**
     * Access the next starting LSN for this enumeration.
     */
    public LogPosition getNextLsn()
    {
        return nextLsn;
    }

	/**
	 * Access the list of table specs for this enumeration.
	 */
	public collxnVector getSpecs()
	{
		return specs;
	}

	/**
	 * We look for the next committed transaction in range and
	 * collect its records of interest on the stack.
	 */
	private void fetchNext() throws dbexcpException
	{
		// If we're popping through the the pending lsn stack
		// then we're ready to go.
		if (stackTop >= 0)
		    return;

        // We either create the record iterator or update the
        // current position at where we were when last called.
        if (recordIterator == null)
            recordIterator = logManager.enumerateRecordsFrom(startLsn);
        else
            updateCurrentLsn();

        // We're after the first record of the first transaction.
        while (recordIterator.hasMoreElements())
		{
            // Grab a log record.
			LogRecord wc = (LogRecord)recordIterator.nextElement();

            // If we're interested in this log record then scan the transaction.
            if (considerRecord(wc) == true)
            {
                // See the all-important transaction scanner.
                scanTransaction(wc);

                // If there's work to send stop scanning and send it.
                // Otherwise, continue looking for work in the enclosing
                // while loop.
                if (stackTop >= 0)
                    return;
                else
                    retireRecord(currentLog);
            }
        }

        // When we're out of records then we're done.
		exhausted = true;
	}

    /**
     * Consider a log record to see if it's in our range.
     */
    private boolean considerRecord(LogRecord wc) throws dbexcpException
    {
        int txnId = wc.getTransactionId();
        LogPosition lsn = wc.getLsn();

        // We hold the oldest in each transaction.
        if ((txnId != 0) &&
            (openLsns.get(txnId) == null))
        {
            // Only the first LSN seen for a transaction is kept, so the map records where each
            // open transaction began. Transaction id 0 is never tracked.
            openLsns.put(txnId, lsn);
        }

        // Committed work.
        if (wc.isCommit())
        {
            // Commits at or before the lower LSN were already replicated, so they only retire
            // their transaction.
            if (isAfterStart(wc) == true)
            {
                txnMatched = matchesTxn(wc);
                markerPending = false;
                return true;
            }
            else
                retireRecord(wc);
        }
        // Work abort, so retire from the pending list.
        else if (wc.isRollback())
        {
            retireRecord(wc);
            // A rolled back transaction carries no pending undo for a later commit.
            pendingLsns.remove(txnId);
        }
        // New work.
        else if (pendingLsns.get(txnId) == null)
        {
            // Only the first undo for one of our tables is remembered, which gives the boundary at
            // which spooling may stop.
            if (filterUndo(wc) != null)
                pendingLsns.put(txnId, lsn);
        }

        return false;
    }

    /**
     * Determine if the record lies after the lower LSN boundary.
     */
	private boolean isAfterStart(LogRecord wc) throws dbexcpException
	{
        // A null lower bound accepts every commit.
        return ((lowerLsn == null) || (wc.getLsn().compareTo(lowerLsn) > 0));
	}

	/**
	 * See if the transaction record matches a full name.
	 */
	private boolean matchesTxn(LogRecord wc) throws dbexcpException
	{
		transxnLog log = new transxnLog(wc);
		ByteStream name = log.getTransactionName();
		boolean result = false;

		// No filter, so no match.
		if (txnFilter != null)
		{
			// No name associate with log record, so no match.
			if (name != null)
			{
			    // Only an exact byte-for-byte name match counts as a matched transaction.
			    result = (txnFilter.compareTo(name) == 0);
			}
		}

		return result;
	}

	/**
	 * We move backwards through the transaction to scan for
	 * committed changes, keeping a stack of the records we
	 * need to compose the events.
	 */
	private void scanTransaction(LogRecord wc) throws dbexcpException
	{
		currentLog = wc;
		previousRecord = null;
		currentRecord = null;
		// The stack is rebuilt for every commit, and top -1 means nothing has been collected yet.
		stackTop = -1;
		stack = new collxnVector();
		lastLsn = null;

		// Create an enumerator so we can pull back these log records.
		scanRecords = logManager.enumerateBuffersFrom(wc.getLsn());

        // Oldest pending undo LSN of this transaction, if any.
        boundaryLsn = (LogPosition)pendingLsns.get(wc.getTransactionId());

        // Collect the records of this transaction, stopping if the
        // stack size limit is reached.
        while (scanRecords.hasMoreElements())
        {
            // Attempt to collect this record.
            LogRecord feedback = (LogRecord)scanRecords.nextElement();
            // The buffer enumerator walks backwards from the commit, so records arrive newest
            // first.
            collectRecord(feedback);

            // If we've hit the stack size limit then we
            // need to decide where to continue.
            if (stackTop == largeCacheSize)
            {
                // See if we need to save remaining changes.
                if (boundaryLsn != null)
                {
                    // Save the remaining marked items.
                    spoolRemaining();
                }

                // Release the log enumerator.
                scanRecords.releaseResources();

                // Continue forward from the first record of the transaction.
                markerPending = false;
                // Past the limit the stack is abandoned as a source, and the changes are re-read
                // forward from the transaction's first LSN.
                txnRecords = logManager.enumerateRecordsFrom((LogPosition)openLsns.get(currentLog.getTransactionId()));
                break;
            }
        }
    }

    /**
     * We find the log buffer for each event we're interested in.
     * I.e., Insert, Update, or Delete records.  Otherwise we
     * check for marker records.
     */
    private void collectRecord(LogRecord wc) throws dbexcpException
    {
        // Check the log entry to see if it's a found-set operation.
        TableRecord candidate = null;
        if ((candidate = filterRecord(wc, true)) != null)
        {
            // For a matched transaction only work inside a marked
            // range is collected.
            if ((txnMatched == false) || (markerPending == true))
            {
                // An undo record cancels the next older forward change of the same table set, so
                // the depth counts changes that are still to be skipped.
                if (candidate.isUndo())
                {
                    // Work is being undone, so adjust nesting.
                    nestingDepth++;
                }
                // Otherwise we have work a new work record.
                else
                {
                    // Currently nested, so just ignore the work because
                    // an undo is being processed.
                    if (nestingDepth > 0)
                    {
                        nestingDepth--;
                    }
                    else
                    {
                        if (stack.size() == 0)
                        {
                            // The commit record is pushed once, below the first change, so it
                            // becomes stack slot 0.
                            stack.addElement(currentLog);
                            stackTop++;
                        }

                        // Beyond the cache size only the LSN is kept.
                        if (stackTop < cacheSize)
                            stack.addElement(candidate);
                        else
                            stack.addElement(candidate.getLsn());

                        stackTop++;
                        // The oldest collected change marks where the forward re-read must stop.
                        lastLsn = candidate.getLsn();
                    }
                }
            }
        }
        // Otherwise check for a marker record.
        else
            applyMarker(wc, false);
    }

	/**
	 * We're up against the stack size limit, so we spool the LSNs
	 * of the undone work still ahead to a temporary file, so that
	 * it can be skipped later.
	 */
	private void spoolRemaining() throws dbexcpException
	{
		LogRecord wc;
        boolean beforeStart = false;

        // The spill buffer holds eight times the cache size before it writes to the file.
        spool = new SpillQueue(hugeCacheSize, TempFileFactory.createFile("repl"));
        while (scanRecords.hasMoreElements())
        {
            wc = (LogRecord)scanRecords.nextElement();
            LogPosition lsn = wc.getLsn();

            // Have we passed the boundary LSN?
            if (boundaryLsn.compareTo(lsn) > 0)
                beforeStart = true;

            // Check the log entry to see if it's a found-set operation.
            TableRecord candidate = null;
            if ((candidate = filterRecord(wc, true)) != null)
            {
                if (candidate.isUndo())
                {
                    nestingDepth++;
                }
                else if (nestingDepth > 0)
                {
                    nestingDepth--;

                    // Save the undone work because we need to skip it later.
                    spool.add(candidate.getLsn());

                    // If we're not nested and we've passed the
                    // boundary LSN, then we're done.
                    if ((nestingDepth == 0) && (beforeStart == true))
                        break;
                }
            }
        }
        // Spooled LSNs were inserted newest first, so reading them returns them oldest first, in
        // step with the forward re-read.
        spool.startReading();
	}

	/**
	 * If we find a record that matches an insert, update, or
	 * delete, we return it.
	 */
	private TableRecord filterRecord(LogRecord wc, boolean forward) throws dbexcpException
	{
		TableRecord result = null;
		boolean type = false;

		// Get the log entry type for the change.
		if (forward)
			type = wc.isForwardChange();
		else
			type = wc.isBackwardChange();

		// See if it falls after the upper LSN.
		if (wc.isTableChange())
		{
			if (type == true)
			{
                // Only changes after the upper LSN are candidates, because older ones were already
                // handled.
                if (wc.getLsn().compareTo(upperLsn) > 0)
                {
                    // Create the table record.
                    result = new TableRecord(wc);

                    // See that the table is in our list.
                    if (result.hasTable())
                    {
                        if (matchesSpec(result) == false)
                            result = null;
                    }
                    else
                        result = null;
                }
			}
		}

        return result;
    }

	/**
	 * If we find an undo record for one of our tables,
	 * we return it.
	 */
	private TableRecord filterUndo(LogRecord wc) throws dbexcpException
	{
		TableRecord result = null;

		// See if it falls after the upper LSN.
		if ((wc.isTableChange() == true) && (wc.isUndo() == true))
		{
			if (wc.getLsn().compareTo(upperLsn) > 0)
			{
				// Create the table record.
				result = new TableRecord(wc);

				// See that the table is in our list.
				if (result.hasTable())
				{
					if (matchesSpec(result) == false)
						result = null;
				}
				else
					result = null;
			}
		}

		return result;
	}

	/**
	 * If we find a marker, we record whether we are inside
	 * a marked range.
	 */
	private void applyMarker(LogRecord wc, boolean fromSpool) throws dbexcpException
	{
		if (wc.isFlagged() == true)
		{
			TransactionMarkerRecord marker = new TransactionMarkerRecord(wc);

			if (fromSpool == false)
				markerPending = marker.isEndMarker();
			else
				markerPending = marker.isStartMarker();
		}
	}

	/**
	 * Load the next set of records into our buffers.
	 */
	private void loadPrevious() throws dbexcpException
	{
        if (txnRecords == null)
        {
            // See the list of records first.
            previousRecord = currentRecord;
            Object item = stack.elementAt(stackTop);

            // If so big it wont fit,
            if (stackTop > cacheSize)
            {
                // get and create the table rec
                LogRecord wc = logManager.readLogRecord((LogPosition)item);
                currentRecord = new TableRecord(wc);
            }
            else
            {
                currentRecord = (TableRecord)item;
            }

            stackTop--;
            pushedRecord = null;
        }
        else
        {
            // Grab a transaction record set.
            currentRecord = nextTableRecord();
        }
	}

	/**
	 * If we had to back-up during a merge, then we restore the
	 * previous record.
	 */
	private void restoreStep()
	{
		// Backup a step.
		pushedRecord = currentRecord;
		currentRecord = previousRecord;
		previousRecord = null;

        // When reading from the log, the pushed record is used
        // for the next iteration instead.
        if (txnRecords == null)
            stackTop++;
	}

	/**
	 * Read the next table record of the current transaction
	 * from the log.
	 */
	private TableRecord nextTableRecord() throws dbexcpException
	{
		// A record pushed back by restoreStep is handed out before the log is read further.
		if (pushedRecord != null)
		{
			previousRecord = currentRecord;
			currentRecord = pushedRecord;
			pushedRecord = null;

			// We retrieved a push, so we don't need to get
			// a table record.
		}
		else
		{
			previousRecord = currentRecord;
			currentRecord = null;
			boolean stackPoped = true;

			// Get the next table record.
			int logId = currentLog.getTransactionId();
			LogRecord wc;
            TableRecord feedback = null;

            while (txnRecords.hasMoreElements())
			{
				wc = (LogRecord)txnRecords.nextElement();
				LogPosition lsn = wc.getLsn();

				// If not this work, skip it.
				if (wc.getTransactionId() != logId)
					continue;

				// See if it's another of our tables.
				feedback = filterRecord(wc, false);

				// if it's not an delete, insert, update, then skip it.
				if (feedback == null)
                {
					// Check for a marker.
					applyMarker(wc, true);
                    continue;
                }

                // For a matched transaction only work inside a marked
                // range is returned.
			    if ((txnMatched == true) && (markerPending == false))
			        continue;

                // A forward change listed in the spool was undone later, so it is skipped.
                if (spool != null)
                {
                    // Skip the undone work saved in the spool.
                    if (spoolLsn == null)
                        spoolLsn = spool.next();

                    if (spoolLsn != null)
                    {
                        if (spoolLsn.equals(lsn))
                        {
                            spoolLsn = spool.next();
                            continue;
                        }
                    }
                    else
                    {
                        // We've read all the spool, so delete it.
                        spool.close();
                        spool = null;
                        spoolLsn = null;
                    }
                }

				// Once the last collected record is reached, we're done
				// with the log and pop the stack.
				if (lsn.compareTo(lastLsn) == 0)
				{
					stackPoped = false;
					stackTop--;
				}
				break;
			}

			// We finally got something to work with.
			currentRecord = feedback;

			// If we hit the top of the stack, then we gotta
			// let the next routine know for the next iteration.
			if (stackPoped == false)
			{
				txnRecords.releaseResources();
				txnRecords = null;
			}
		}
        return currentRecord;
	}

	/**
	 * When a transaction is retired, we need adjust our starting
	 * position for constructing replication records.
	 *
	 * Requires dbexcpException
	 */
    private void updateCurrentLsn() throws dbexcpException
    {
        openLsns.remove(currentLog.getTransactionId());
        // The current LSN stays at the oldest start of any still-open transaction, so a restart
        // never skips their work.
        if (openLsns.size() > 0)
            currentLsn = minPendingLsn();
        else
            currentLsn = currentLog.getLsn();
    }

    /**
     * If a work item does not start or commit a transaction,
     * then we need to adjust our current position by pulling
     * the LSN from the pending list.
     */
    private void retireRecord(LogRecord wc)
    {
        // Remove the record from the pending list.
        openLsns.remove(wc.getTransactionId());
        // Only when no transaction is open can the position advance past this record.
        if (openLsns.size() == 0)
            currentLsn = wc.getLsn();
    }

	/**
	 * Get the overall minimum LSN needed by the open transactions.
	 *
	 * Requires dbexcpException
	 */
	private LogPosition minPendingLsn()
		throws dbexcpException
	{
		LogPosition min = null;

		collxnIEnumerator values = openLsns.elements();
		while (values.hasMoreElements())
		{
			LogPosition pos = (LogPosition)values.nextElement();
			if (min == null)
				min = pos;
			else if (pos.compareTo(min) < 0)
				min = pos;
		}

		return min;
	}

	/**
	 * Determine if the table identifier matches our list.
	 *
	 * Requires dbexcpException
	 */
	private boolean matchesSpec(TableRecord table) throws dbexcpException
	{
		boolean result = false;
		int id = table.getTableId();

		for (int i = 0; i < specs.size(); i++)
		{
			collxnVector spec = (collxnVector)specs.elementAt(i);
			if (id == ((Integer)spec.elementAt(3)).intValue())
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Get the size of the stack cache in use.
	 */
	private static void initCacheSizes()
	{
		// Get the current configuration.
		cacheSize = dbgaProperties.getGlobaldbgaProperties().
			getPropertiesCacheSize();
		// For example, a cache size of 100 gives a stack limit of 400 and a spill buffer of 800.
		largeCacheSize = cacheSize * 4;
		hugeCacheSize = largeCacheSize * 2;
	}
}
