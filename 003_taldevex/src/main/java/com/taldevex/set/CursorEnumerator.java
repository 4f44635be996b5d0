package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.WhereClause;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Expression;
import com.taldevex.ref.RowHandle;
import com.taldevex.table.RowKey;
import com.taldevex.table.TableStorage;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * The <code>CursorEnumerator</code> class is a wrapper that allows
 * a cursor to be iterated through collxnIEnumerator operations.  The
 * row range is taken from the first range expression.
 */

public class CursorEnumerator implements collxnIEnumerator {

    // Attributes
    private WhereClause statement;
    private RowHandle cursor;
    /**
     * Set by nextElement, so one enumerator yields at most one row; fetched stops hasMoreElements
     * from fetching and locking the range again while that row is pending.
     */
    private boolean ended = false;
    private boolean fetched = false;
    private collxnVector ranges;
    private RowKey currentRange;
    /**
     * -1 means no lock is held; any other value is the mode the range lock was taken in, which the
     * page release must repeat.
     */
    private byte lockMode = -1;
    /**
     * Transaction that took the lock; releaseLock frees the page only while that transaction is
     * still current.
     */
    private int lockTxnId;

    /**
     * Creates a new cursor enumeration.
     *
     * @param cursor a valid row cursor
     * @param statement the WHERE clause
     * @param ranges expressions giving the row range
     * @exception dbexcpException exception is thrown
     */
    public CursorEnumerator(RowHandle cursor, WhereClause statement, collxnVector ranges)
            throws dbexcpException {

        this.statement = statement;
        this.cursor = cursor;
        this.ranges = ranges;
    }

    /**
     * Determines if there are remaining rows to be enumerated.
     *
     * @return <code>true</code> if at least one row is accepted
     * @exception dbexcpException exception is thrown
     */
    public boolean hasMoreElements() throws dbexcpException {

        // The range is evaluated and locked once. A second call while a row is pending takes the
        // else branch, which releases the lock and reports false.
        if (!ended && !fetched) {
            currentRange = fetchRange();

            // Lock the range in the table storage and hold on
            // until we are done with the row.
            if (TableStorage.acquireLock(cursor.getAccess().getStorageId(),
              currentRange, cursor.getAccess().isUpdateMode() ?
              (byte) 4 : (byte) 3, true) == 1) {

                // The mode is recorded only when acquireLock returns 1; otherwise lockMode stays
                // -1 and nothing is released later.
                lockMode = cursor.getAccess().isUpdateMode() ?
                  (byte) 4 : (byte) 3;
                lockTxnId = currentTransaction().getTransactionId();
            }

            // Accept the row only if the range matches the row set
            if (cursor.getAccess().accept(currentRange, cursor.getRowSet())) {
                fetched = true;
                return true;
            }
            else {

                // A rejected range gives up its page lock at once, whatever the isolation level,
                // because no row is handed out.
                if (lockMode != -1) {
                    TableStorage.releaseLockForPage(cursor.getAccess().getStorageId(),
                      currentRange.getPage(), lockMode);

                    lockMode = -1;
                    lockTxnId = 0;
                }

                return false;
            }
        }
        else {

            releaseLock();
            return false;
        }
    }

    /**
     * Advances to the current row.
     *
     * @return always <code>null</code>
     * @exception dbexcpException exception is thrown
     */
    public Object nextElement() throws dbexcpException {

        // After a fetched row this call releases its lock. Once ended is set, hasMoreElements
        // always reports false.
        hasMoreElements();
        ended = true;
        fetched = false;

        return null;
    }

    /**
     * Frees the underlying cursor enumeration.
     *
     * @exception dbexcpException exception is thrown
     */
    public void releaseResources() throws dbexcpException {

        if (cursor != null) {
            cursor.closeResources();
        }
    }

    /**
     * Retrieves the underlying cursor,
     *
     * @return SQL cursor
     */
    public RowHandle getCursor() {

        return cursor; 
    }

    /**
     * Returns the fetch range for the table, parsed from a
     * "start:end" value; an unparsable value gives an empty range.
     *
     * @return starting and ending keys
     */
    private RowKey fetchRange() throws dbexcpException {

        // Only the first range expression is read, so ranges must hold at least one element.
        Expression window = (Expression) ranges.elementAt(0);

        window.evaluate();

        String value = window.getValue().toString();

        // Example: "10:20" gives RowKey(10, 20). With no colon, indexOf returns -1 and substring
        // throws, so a missing colon or a non-numeric part yields RowKey(0, 0).
        try {
            int comma = value.indexOf(":");
            int start = new Integer(value.substring(0, comma)).intValue();
            int end = new Integer(value.substring(comma + 1, value.length())).intValue();

            return new RowKey(start, end);
        }
        catch (Exception exp) {

            return new RowKey(0, 0);
        }
    }

    /**
     * Releases the scan lock and clears the lock state.
     *
     * @exception dbexcpException an error occurred
     */
    private void releaseLock() throws dbexcpException {

        if (lockMode != -1) {
            // The page is released only for the locking transaction, with a non-empty row set and
            // isolation below repeatable read; the lock state is cleared in every case.
            if (lockTxnId == currentTransaction().getTransactionId()) {

                // Release the lock unless it's repeatable read or higher
                if (!cursor.getRowSet().isEmpty() && !currentTransaction().isRepeatableReadOrHigher()) {
                    TableStorage.releaseLockForPage(cursor.getAccess().getStorageId(),
                      currentRange.getPage(), lockMode);
                }
            }
        }

        lockMode = -1;
        lockTxnId = 0;
    }

    /******
     * Transaction Supporting Operations
     ******/

    /**
     * Retrieves the current transaction context.
     *
     * @return transaction control object
     */
    private transxnBase currentTransaction() {

        return transxnManager.getTxnManager().getCurrentTransaction();
    }
}
