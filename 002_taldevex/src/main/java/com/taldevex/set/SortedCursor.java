/*
 * Computes aggregates over ordered rows, one group per advance. Rows come either as tuples from a
 * Sorter or, in streaming mode, as tuples built by evaluating the plan's combined operands. Rows
 * whose leading group keys match the current group's first row are fed to the aggregate functions.
 * The first mismatch finishes the aggregates, copies the group's key and head values into output
 * operands, and reports a row if the plan's filter passes. With no group keys, a single row is
 * reported once, and its count comes from getLockedRowId when possible.
 */
package com.taldevex.set;

import com.taldevex.btree.BTreeControlPage;
import com.taldevex.btree.BTreePages;
import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.FilterExpr;
import com.taldevex.datatype.DataValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.BufferedFunction;
import com.taldevex.exp.Operand;
import com.taldevex.lock.LockKey;
import com.taldevex.lock.LockManager;
import com.taldevex.query.QueryCostPlan;
import com.taldevex.ref.TableRef;
import com.taldevex.sort.Sorter;
import com.taldevex.table.StorageInfo;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
* SortedCursor enumerates groups of ordered rows and computes
* their aggregate values.
*/

public class SortedCursor implements collxnIEnumerator {

    private collxnIEnumerator input = null; // scan to get rows

    private QueryCostPlan plan = null;
    private Sorter sorter = null;
    private boolean first = true;
    private boolean exhausted = false;
    private BTreeTuple current = null;
    private collxnVector columns = null;
    private boolean streaming = false;
    /**
     * The number of sort-key codes. Key positions below it that have code 0 hold sort-encoded
     * values, which are converted before they are compared or copied.
     */
    private int keyCount;

    /**
     * The tuple that opened the current group. Its keys are the comparison base and become the
     * group's output keys.
     */
    private BTreeTuple previous = null;
    private boolean pending = false;

    // Reads sorted rows from the sorter
    public SortedCursor(QueryCostPlan plan, Sorter sorter)
            throws dbexcpException {
        this.plan = plan;
        this.columns = this.plan.getCombined();

        this.input = sorter.getEnumerator();
        this.sorter = sorter;
        keyCount = 0;
        if (this.plan.getKeys() != null)
            keyCount = this.plan.getKeys().size();
    }

    // Reads rows directly from the row source
    public SortedCursor(QueryCostPlan plan, RowSource rows)
            throws dbexcpException {
        this.plan = plan;
        this.columns = this.plan.getCombined();

        sorter = null;
        // keyCount stays 0 here, so no key is treated as sort-encoded.
        input = rows.openEnumerator();
        this.streaming = true;
    }

    //---------------------------------------------------------------
    // -- Enumeration Interface Methods
    public final boolean hasMoreElements() throws dbexcpException {
        if (!pending) {
            pending = advance();
        }
        return pending;
    }

    public final Object nextElement() throws dbexcpException {
        pending = false;
        return null;
    }

    //------------------------------
    //
    public void releaseResources() throws dbexcpException {
        if (input != null) {
            input.releaseResources();
            input = null;
        }
        if (sorter != null) {
            sorter.cleanup();
            sorter = null;
        }
    }

    //-----------------------------------------------------------------------
    // -- Moves to the next group and computes its aggregates.
    // -- Without group keys a single row is returned once.
    private final boolean advance() throws dbexcpException {
        BTreeTuple scan;
        collxnVector inner = null;
        FilterExpr filter;

        // Aggregates are reset before each group, and the single-row path relies on this too.
        resetCursors();
        inner = plan.getLeftList();
        if (inner == null || inner.size() == 0) {
            //-------------------------------------------------------------------------
            // return the single row without group keys
            //-------------------------------------------------------------------------
            if (first) {
                boolean unique = plan.isUnique();
                BufferedFunction vi = (BufferedFunction) plan.getRightList().elementAt(0);
                boolean reversed = plan.isReversed();

                boolean count_set = false;

                if (plan.getTable() != null) {
                    int lockedRowId = getLockedRowId();

                    // Any other value is used directly as the count. A -1 sends the cursor to the
                    // row scan below instead.
                    if (lockedRowId != -1) {
                        vi.setCount((long) lockedRowId);
                        count_set = true;
                    }

                }

                if (!count_set) {
                    while (input.hasMoreElements()) {
                        input.nextElement();
                        stepInputs();

                        // Only exit if count is non zero, unique is set and not reversed
                        if (unique && !reversed && !vi.getValue().isZero()) {
                            break;
                        }

                    }
                }

                // first is cleared so the next advance returns false.
                first = false;
                finishCursors();
                return true;
            } else {
                return false;
            }
        } else {
            // Streamed outer operands read complete buffers while rows are scanned. Every way out
            // of the loop below turns this off again.
            if (this.streaming) {
                collxnIEnumerator outers = plan.getOuterList().elements();

                while (outers.hasMoreElements()) {
                    Operand o = (Operand) outers.nextElement();
                    o.setCompleteBuffer(true);
                }

            }

            filter = plan.getCommand();

            while (true) {
                scan = currentRow();
                // The loop ends only after the last group has been reported. updatePrevious clears
                // current once input is exhausted, and the next fetch then finds nothing.
                if (exhausted && current == null) {
                    if (this.streaming) {
                        collxnIEnumerator outers = plan.getOuterList().elements();

                        while (outers.hasMoreElements()) {
                            Operand o = (Operand) outers.nextElement();
                            o.setCompleteBuffer(false);
                        }

                    }
                    return false;
                }
                // On the first row, matchesPrevious makes it the group start, so that row is
                // aggregated here too.
                if (matchesPrevious(scan)) {
                    if (!streaming) {
                        // Sorted tuples carry the non-key inner values after the group keys,
                        // starting at the left list's size.
                        copyRowValues(scan, plan.getInnerList(), plan.getLeftList().size());
                    }
                    stepInputs();
                    fetchNext();
                    continue;
                }

                // no match - we are about to change rows
                finishCursors();
                // Reset the group keys
                updatePrevious(scan);

                if (this.streaming) {
                    collxnIEnumerator outers = plan.getOuterList().elements();

                    while (outers.hasMoreElements()) {
                        Operand o = (Operand) outers.nextElement();
                        o.setCompleteBuffer(false);
                    }

                }

                // A failing filter discards the finished group. The mismatching row stays in
                // current, is compared equal to itself on the next pass after the aggregates are
                // reset, and so starts the next group.
                if (filter == null || filter.isSatisfied()) {
                    return true;
                }

                if (this.streaming) {
                    collxnIEnumerator outers = plan.getOuterList().elements();

                    while (outers.hasMoreElements()) {
                        Operand o = (Operand) outers.nextElement();
                        o.setCompleteBuffer(true);
                    }

                }

                resetCursors();
            }
        }

    }

    //-----------------------------------------------------------------------
    //
    private void updatePrevious(BTreeTuple scan) throws dbexcpException {
        // Group keys are copied from the tuple that opened the group, before previous moves on to
        // the mismatching row.
        copyRowValues(previous, plan.getLeftList(), (int) 0);
        copyValues(plan.getHeads(), plan.getOuterList());
        // -- Remember the current row as the start of the next group
        previous = scan;
        if (this.streaming)
            previous.resolveKeys();

        // Once input is exhausted, the last row has already been aggregated, so current is cleared
        // to let advance finish.
        if (exhausted) {
            current = null;
        }

    }

    //-----------------------------------------------------------------------
    //
    private boolean matchesPrevious(BTreeTuple scan)
            throws dbexcpException {
        int size, i;
        collxnIEnumerator keysA, keysB;

        BufferPage a, b = null;
        Operand key = null;

        // After exhaustion every row counts as a mismatch, which closes the last group.
        if (exhausted) {
            return false;
        }

        if (first) {
            previous = scan;
            if (this.streaming)
                previous.resolveKeys();

            first = false;
            return true;
        }

        size = plan.getLeftList().size();
        keysA = scan.getKeyElements();
        keysB = previous.getKeyElements();
        i = 0;

        // Only the first left-list-size keys are compared, and two nulls count as equal.
        while (i < size && keysB.hasMoreElements()) {
            b = (BufferPage) keysB.nextElement();
            a = (BufferPage) keysA.nextElement();

            if (!this.streaming) {
                // For code-0 keys without a collator, resizeCopy(0) copies of both sides are
                // compared. With a collator, both buffers have their descending flag cleared in
                // place.
                if (i < keyCount &&
                        ((Integer) plan.getKeys().elementAt(i)).intValue() == 0) {

                    if (a.getCollator() == null) {
                        key = (Operand) columns.elementAt(i);
                        a = a.resizeCopy( 0);
                        b = b.resizeCopy( 0);
                    } else {
                        a.setDescending(false);
                        b.setDescending(false);
                    }
                }
            }

            if (b.isNull() != a.isNull() || (!a.isNull() && b.compareTo(a) != 0)) {
                return false;
            }

            i++;
        }
        return true;
    }

    //---------------------------------------------------------------
    private void copyRowValues(BTreeTuple source, collxnVector target, int start)
            throws dbexcpException {
        DataValue d;
        collxnIEnumerator array;
        BufferPage a = null;
        Operand key = null;
        int i = 0;

        array = target.elements();
        // Target k takes key start + k. With start 3, the first inner operand gets key 3. Only
        // group keys (start 0) below keyCount can be decoded.
        i = start;
        while (array.hasMoreElements()) {
            d = ((Operand) array.nextElement()).getValue();
            a = source.getKeyAt(i);

            if (start == 0 && i < keyCount) {
                if (((Integer) plan.getKeys().elementAt(i)).intValue() == 0) {
                    if (a.getCollator() == null) {
                        key = (Operand) columns.elementAt(i);

                        // A value whose column SQL type is 12 is copied with resizeCopy(2), and
                        // the others with resizeCopy(0). Collated keys are passed on as they are.
                        if (key.getValue().getSqlType() == 12) {
                            a = a.resizeCopy( 2);
                        } else {
                            a = a.resizeCopy( 0);
                        }

                    }
                }
            }
            d.setBuffer(a);
            i++;
        }

    }

    //-----------------------------------------------------------------------
    //
    private void copyValues(collxnVector source, collxnVector target)
            throws dbexcpException {
        collxnIEnumerator a, b;
        a = source.elements();
        b = target.elements();
        // Pairs are taken in order, so the source needs at least as many elements as the target.
        while (b.hasMoreElements()) {
            ((Operand) b.nextElement()).getValue().setBuffer(
                    ((Operand) a.nextElement()).getValue().getBuffer());
        }
    }

    //-----------------------------------------------------------------------
    //
    private void resetCursors() throws dbexcpException {
        // -- reset the aggregation columns
        collxnIEnumerator e = (collxnIEnumerator) plan.getRightList().elements();
        while (e.hasMoreElements()) {
            ((BufferedFunction) e.nextElement()).resetAggregate();
        }

    }

    //-----------------------------------------------------------------------
    //
    private void stepInputs() throws dbexcpException {
        // -- feed the current row to the aggregates
        collxnIEnumerator e = (collxnIEnumerator) plan.getRightList().elements();
        while (e.hasMoreElements()) {
            ((Operand) e.nextElement()).evaluate();

        }

    }

    //-----------------------------------------------------------------------
    //
    private void finishCursors() throws dbexcpException {
        collxnIEnumerator e = (collxnIEnumerator) plan.getRightList().elements();
        while (e.hasMoreElements()) {
            ((BufferedFunction) e.nextElement()).finishAggregate();

        }

    }

    //-----------------------------------------------------------------------
    //
    private BTreeTuple currentRow() throws dbexcpException {
        // A pending mismatching row is used before any new row is read.
        return (current == null) ? fetchRow() : current;
    }

    //-----------------------------------------------------------------------
    //
    private BTreeTuple fetchRow() throws dbexcpException {
        // At end of input, current is returned unchanged, so the caller still sees the last row
        // and the exhausted flag decides what happens next.
        if (!input.hasMoreElements()) {
            exhausted = true;
            return current;
        } else {
            Operand o;
            BTreeTuple newTuple;
            if (this.streaming) {
                // The enumerator's element is ignored, and the tuple is rebuilt from the combined
                // operands' buffers.
                input.nextElement();
                // Must Decode Columns which are needed.
                newTuple = new BTreeTuple(columns.size());

                collxnIEnumerator scan = columns.elements();
                while (scan.hasMoreElements()) {
                    o = (Operand) scan.nextElement();
                    o.evaluate();
                    newTuple.addKey(o.getValue().getBuffer());

                }
                current = newTuple;
            } else
                current = (BTreeTuple) input.nextElement();
        }
        return current;
    }

    //-----------------------------------------------------------------------
    //
    private void fetchNext() throws dbexcpException {
        current = fetchRow();
    }

    //-----------------------------------------------------------------------
    // -- Reads the highest row id of the table, or -1 on deadlock
    private int getLockedRowId() throws dbexcpException {
        TableRef tref = plan.getTable();
        StorageInfo sinfo = tref.getTable();

        int lockPageNumber = sinfo.getRootPageNum();

        transxnManager txm = transxnManager.getTxnManager();
        transxnBase t = txm.getCurrentTransaction();

        // Returned as -1 when a lock attempt returns 5. Otherwise it is read from the root control
        // page or the storage info below.
        int rowId = -1;
        boolean doLock = true;
        int lockmode = 3;
        boolean lockAcquired = false;

        try {

            // Dirty reads and tables that are being deleted take no lock at all.
            if (t.isDirtyRead() || tref.isDeleting()) {
            } else if (t.isRepeatableReadOrHigher()) {
                // This branch never sets lockAcquired, so the converted lock is not released in
                // the finally block.
                int retval = LockManager.getCurrent().lockConvert(t,
                        new LockKey(lockPageNumber), (byte) 3, false, false);
                if (retval == 5) {

                    return -1;
                }

            } else {

                byte grantedMode = LockManager.getCurrent().getGrantedMode(t,
                        lockPageNumber);

                // When the granted mode is 2, the finally block releases with mode 6 instead of 3.
                if (grantedMode == 2) {
                    lockmode = 6;
                }

                // A granted mode above 2 skips locking, and nothing is released afterwards.
                if (grantedMode <= 2) {
                    // do the lock
                    int retval = LockManager.getCurrent().lockConvert(t,
                            new LockKey(lockPageNumber), (byte) 3,
                            false);
                    if (retval == 5) {
                        return -1;
                    } else {
                        lockAcquired = true;
                    }

                }

            }

            // Organization 2 reads the last entry of the root page's key columns under a latch.
            // Other organizations use the storage info's free-space value.
            if (tref.getTableDef().getOrganization() == 2) {
                // max key tuple
                BTreeControlPage rootPage =
                        BTreePages.getControlPageDirect(lockPageNumber);

                rootPage.latch((byte) 1);
                int[] keys = rootPage.getKeyColumns();
                rootPage.unlatch();
                // get the last int (i.e. rowId)
                rowId = keys[keys.length - 1];
            } else {
                // max row id
                rowId = sinfo.getFreeSpace();
            }
        } finally {
            // Only a lock taken in the granted-mode branch is released here.
            if (lockAcquired) {
                LockManager.getCurrent().release(t,
                        new LockKey(lockPageNumber), (byte) lockmode);
            }

        }
        return rowId;
    }

}
