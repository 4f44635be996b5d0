/*
 * Walks rows from one of two inputs: a Sorter's enumerator of BTreeTuples, or, in streaming mode,
 * a RowSource where each row is turned into a new tuple by evaluating the sort-key operands.
 * hasMoreElements calls advance, which fetches a row. In select mode, every row after the first is
 * skipped while it matches the last one kept. nextElement only clears the pending flag and returns
 * null. A kept sorted row goes through emitRow with an AssignMatcher over the owner node's
 * expressions, while a kept streamed row becomes the comparison base for the next one.
 */
package com.taldevex.set;

import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Operand;
import com.taldevex.query.QueryBlock;
import com.taldevex.query.QueryNodeBase;
import com.taldevex.sort.Sorter;

/**
 * GroupedCursor enumerates an ordered list of rows, optionally skipping
 * rows equal to the previous one.
 *
 */
public class GroupedCursor implements collxnIEnumerator {

    private collxnIEnumerator input = null; // scan to get rows

    private QueryBlock plan = null;
    private Sorter sorter = null;
    private BTreeTuple current = null;
    private BTreeTuple previous = null;
    private boolean done = false;
    /**
     * Cleared by the first tryEmit, so the first row is never compared with anything.
     */
    private boolean first = true;
    private boolean streaming = false;
    /**
     * Taken from isSelectMode. Rows are compared with the last kept one only when this is set.
     */
    private boolean preserveRows = false;
    private collxnVector columns = null;
    private collxnVector extraValues = null;
    private int columnCount;
    private QueryNodeBase rowSource = null;
    /**
     * Holds advance's result so repeated hasMoreElements calls between nextElement calls fetch no
     * extra rows.
     */
    private boolean hasNext = false;

    // Reads sorted rows from the sorter
    public GroupedCursor(QueryBlock plan, Sorter sorter) throws dbexcpException {
        this.plan = plan;
        this.rowSource = this.plan.getOwner();
        this.columns = this.plan.getSortKeys();
        this.preserveRows = this.plan.isSelectMode();

        this.sorter = sorter;

        this.input = sorter.getEnumerator();
        this.streaming = false;

        int size = columns.size();
        this.columnCount = this.plan.getFieldCount();

        // Sort keys beyond the field count are read from the tuple's data part instead of its
        // keys. For example, 5 sort keys and 3 fields give a vector for 2 decoded values, which
        // emitRow reads at index x - 3.
        if (size > columnCount) {
            this.extraValues = new collxnVector(size - columnCount);
        }

    }

    // Reads rows directly from the row source
    public GroupedCursor(QueryBlock plan, RowSource rows) throws dbexcpException {
        this.plan = plan;
        this.rowSource = this.plan.getOwner();
        this.columns = this.plan.getSortKeys();
        this.preserveRows = this.plan.isSelectMode();

        this.sorter = null;

        this.input = rows.openEnumerator();
        this.streaming = true;
        // In streaming mode extraValues stays null and every sort key becomes exactly one tuple
        // key in fetchRow.
        this.columnCount = columns.size();
    }

    // -- Enumeration Interface Methods --
    public final boolean hasMoreElements() throws dbexcpException {
        // advance runs only when no row is pending, and nextElement clears the flag so the
        // following call moves on.
        if (!hasNext) {
            hasNext = this.advance();
        }
        return hasNext;
    }

    public final Object nextElement() throws dbexcpException {
        hasNext = false;
        return null;
    }

    /**
     * Fields are nulled after closing, so a second call does nothing.
     */
    public final void releaseResources() throws dbexcpException {
        if (input != null) {
            input.releaseResources();
            input = null;
        }
        if (sorter != null) {
            sorter.cleanup();
            sorter = null;
        }
    }

    /**
     * True when the index lies at or past the item count, or when its code is 1. With 4 items,
     * index 5 is true, and index 2 is true only if codes[2] is 1. Only indexes that give false
     * have their sort encoding undone in emitRow.
     */
    private final boolean isFromInput(int index, int size, collxnVector codes) {
        return index >= size
                || ((Integer) codes.elementAt(index)).intValue() == 1;
    }

    // Advance to next group of rows
    private final boolean advance() throws dbexcpException {

        // Move onto the first row
        fetchRow();

        // Process distinct rows
        while (!done) {
            // A true result means the row equals the last kept one, so it is dropped and the next
            // row is fetched. Once the input runs out, fetchRow sets done and advance returns
            // false.
            if (tryEmit()) {
                fetchRow();
            } else {
                // Streamed tuples are kept whole as the comparison base. Sorted rows are later
                // compared against the operand values instead, so they go through emitDefault.
                if (streaming) {
                    previous = current;
                    previous.resolveKeys();
                } else
                    emitDefault();

                return true;
            }
        }

        return false;
    }

    private boolean tryEmit() throws dbexcpException {
        // Duplicates are looked for only in select mode and only after the first row. Otherwise
        // first is cleared and every row is kept.
        if (preserveRows && !first) {
            return this.streaming ? matchesPrevious() : emitRow(new EqualityMatcher());
        }
        first = false;

        return false;
    }

    private void emitDefault() throws dbexcpException {
        emitRow(new AssignMatcher());
    }

    private final void fetchRow() throws dbexcpException {
        if (!input.hasMoreElements()) {
            done = true;
            return;
        } else {
            // The streamed enumerator's element is ignored, and the row is read back by evaluating
            // each sort-key operand through the plan.
            if (streaming) {
                input.nextElement();
                // Must Decode Columns which are needed.
                BTreeTuple newTuple = new BTreeTuple(columnCount);

                collxnIEnumerator scan = columns.elements();
                while (scan.hasMoreElements()) {
                    Object obj = scan.nextElement();
                    Operand o = plan.resolve(obj);

                    // This helps us to get a complete buffer from variable
                    // length fields
                    o.setCompleteBuffer(true);
                    o.evaluate();
                    o.setCompleteBuffer(false);

                    BufferPage bement = o.getValue().getBuffer();

                    // A missing buffer becomes a null range, so the tuple always holds one key per
                    // sort key. matchesPrevious relies on this when it walks two tuples side by
                    // side.
                    if (bement == null)
                        bement = BufferPage.nullRange();
                    newTuple.addKey(bement);
                }
                current = newTuple;
            } else {
                current = null;
                current = (BTreeTuple) input.nextElement();
            }
        }
    }

    /**
     * Walks the owner's expressions alongside the plan's source indexes, taking each candidate
     * from the tuple keys or the decoded extra values. Returns false at the first pair the matcher
     * rejects. sources needs at least as many entries as there are expressions.
     */
    private final boolean emitRow(ValueMatcher equiv) throws dbexcpException {
        if (extraValues != null) {
            // The vector is emptied before decodeData fills it for this row.
            extraValues.setSize(0);
            current.decodeData(extraValues);
        }
        collxnIEnumerator sources = plan.getSources().elements();
        collxnVector codes = plan.getCodes();
        int size = plan.getItems().size();
        collxnIEnumerator operands = rowSource.expressionEnumerator();
        while (operands.hasMoreElements()) {
            Operand a = (Operand) operands.nextElement();
            int x = ((Integer) sources.nextElement()).intValue();
            BufferPage candidate;
            if (x < columnCount) {
                candidate = current.getKeyAt(x);
            } else {
                candidate = (BufferPage) extraValues.elementAt(x - columnCount);
            }

            // sort-encoded values need to be copied back to their plain form
            if (!streaming && isFromInput(x, size, codes) == false) {
                // Without a collator the candidate is replaced by resizeCopy(0). With one, the
                // descending flag is cleared on the buffer itself, which changes the tuple's own
                // key.
                if (candidate.getCollator() == null)
                    candidate = candidate.resizeCopy( 0);
                else
                    candidate.setDescending(false);
            }
            if (equiv.accepts(candidate, a.getValue()) == false) {
                return false;
            }
        }
        return true;
    }

    private boolean matchesPrevious()
            throws dbexcpException {
        collxnIEnumerator keysA, keysB;

        BufferPage a, b;

        keysA = current.getKeyElements();
        keysB = previous.getKeyElements();

        // Stops at the first pair where one side is null and the other is not, or where the values
        // are unequal. Two nulls count as equal, and the walk follows the previous tuple's key
        // count.
        while (keysB.hasMoreElements()) {
            b = ((BufferPage) keysB.nextElement());
            a = (BufferPage) keysA.nextElement();

            if (b.isNull() != a.isNull() || (!a.isNull() && b.compareTo(a) != 0)) {
                return false;
            }

        }
        return true;
    }

}
