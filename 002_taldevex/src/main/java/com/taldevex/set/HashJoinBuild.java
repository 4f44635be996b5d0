/*
 * Loads the rows of a hash join's inner scan into an in-memory HashTable, and gives up if the
 * estimated size passes a budget. The constructor requires the scan to be a QueryNode, records
 * which key expressions are plain columns, and derives a row limit from the memory budget. build
 * evaluates the keys for each scanned row, skips rows with a null key, and stores the keys plus
 * the remaining bound columns in a HashRow added to the table. When it gives up, it sets done and
 * drops the table. openCursor hands out a single HashLookupEnumerator over this object, which is
 * reset between uses.
 */
package com.taldevex.set;

import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToIntHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.exp.CastExpression;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Operand;
import com.taldevex.hash.HashRow;
import com.taldevex.hash.HashTable;
import com.taldevex.ref.TableRef;
import com.taldevex.table.ColumnBinding;
import com.taldevex.table.TableRow;

public class HashJoinBuild {
    private HashRow buildBuffer = null;
    private HashLookupEnumerator probeCursor = null;
    private HashTable batches = null;

    private RowSource innerScan; // deliverer of rows to be hashed
    private TableRef tableRef; // the table being scanned/hashed
    private collxnVector innerColumns; // columns selected from inner table
    /**
     * Maps a ColumnExpression key's column number to its position in innerColumns. It stays null
     * when no key is a plain column, and build then treats every bound column as a non-key.
     */
    private collxnIntToIntHashtable columnIndex = null;

    private boolean hashed = false;
    /**
     * Set when build gives up, either because the row limit is zero or because the budget was
     * passed. HashJoinPlan then falls back to a nested loop join.
     */
    private boolean done = false;

    private long memory = 0;
    private int rowWidth = 0;
    private int maxRows = 0;
    private long budget = 0;
    private int hashSize = 0;

    public HashJoinBuild(
            RowSource leftScan,
            collxnVector innerColumns,
            boolean hashed,
            long memory,
            int rowSize,
            int percent)
            throws dbexcpException {

        this.innerScan = leftScan;
        this.innerColumns = innerColumns;
        this.hashed = hashed;
        this.memory = memory;
        this.rowWidth = rowSize;
        this.hashSize = percent;

        if (!(innerScan instanceof QueryNode)) {
            throw new dbexcpException(25033,
                    " Hash Join Inner table scan missing");
        }

        tableRef = ((QueryNode) innerScan).getTable();

        int i;
        Operand key;

        // map each key column to its position in the column list

        for (i = 0; i < innerColumns.size(); i++) {
            key = (Operand) innerColumns.elementAt(i);

            if (key instanceof ColumnExpression) {
                if (columnIndex == null) {
                    columnIndex = new collxnIntToIntHashtable(innerColumns.size());
                }
                // A later key with the same column number overwrites the earlier position.
                columnIndex.put(((ColumnExpression) key).getColumnNumber(), i);
            }

        }

        // For example, a budget of 1,000,000 and a row width of 200 allow 5,000 rows. A budget
        // below one row width gives 0, and build then gives up at once.
        budget = HashTable.computeMemoryBudget(rowWidth, hashSize);
        maxRows = (int) (budget / rowWidth);
    }

    public collxnIEnumerator openCursor() throws dbexcpException {
        // The enumerator is created once and reset on later calls, until reset() drops it.
        if (probeCursor == null) {
            probeCursor = new HashLookupEnumerator(this);
        } else {
            probeCursor.reset();
        }
        return probeCursor;
    }

    public void build() throws dbexcpException {
        if (maxRows == 0) {
            //even though it fits, we cant maintain a hashtable of 0 elements.
            done = true;
            return;
        }

        int i, rcvd, size;
        long runningEstimate;
        boolean encodable, clustered;
        DataValue dv;
        Operand key;
        BufferPage bp;
        IndexDescriptor key_column;
        HashRow row = null;
        TableRow table_row;
        collxnVector table_columns;
        collxnVector remains = null;

        batches = HashTable.create(memory, maxRows);
        runningEstimate = 0;
        rcvd = 0;

        if (innerScan instanceof LikeScanNode) {
        }

        clustered = tableRef.isOrdered();
        key_column = tableRef.getKeyColumn();

        size = innerColumns.size();

        collxnIEnumerator entries = innerScan.openEnumerator();
        table_row = tableRef.getRowSet();
        table_columns = table_row.getColumns();
        collxnVector c = table_columns;

        int columns_size = 0;
        // The loop variable shadows the columnIndex field. The loop only counts non-null bindings,
        // which sets the width of keyless rows and the capacity of remains.
        for (int columnIndex = 0; columnIndex < c.size(); columnIndex++) {
            ColumnBinding cb = (ColumnBinding) c.elementAt(columnIndex);
            if (cb != null) {
                columns_size++;
            }
        }

        remains = new collxnVector(columns_size);

        try {
            while (entries.hasMoreElements()) {

                // Checked before each fetch, so the row that pushed the estimate over is already
                // stored, and the finally block then drops the whole table. If the very last row
                // passes the budget, the loop just ends and done stays false.
                if (runningEstimate > budget) {
                    // abort and switch to nested loop join
                    this.done = true;
                    return;
                }

                row = null;
                entries.nextElement();
                table_row.setDeleted(true);

                // Keyless rows get one slot per bound column. Otherwise there is one slot per key,
                // and the other columns are packed later.
                if (size == 0) {
                    row = new HashRow(columns_size);
                } else {
                    row = new HashRow(size);
                }

                // if any key is null then skip.
                encodable = true;
                for (i = 0; i < size; i++) {
                    key = (Operand) innerColumns.elementAt(i);
                    key.evaluate();

                    bp = (dv = key.getValue()).getBuffer();

                    // Reset for each key. The break below leaves it false at the first null key,
                    // and the row is then skipped.
                    encodable = true;

                    if (bp == null || bp.isNull()) {
                        encodable = false;
                    }

                    // Character keys are set to trim trailing spaces and to use the value's
                    // collator before they are stored.
                    if (bp != null && dv.isCharacter()) {
                        // -- Do the trailing space trimming if necessary.
                        bp.setTrimTrailing(true);
                        bp.setCollator(dv.getCollator());
                    }

                    if (!encodable) {
                        break;
                    }

                    // Only ColumnExpression and CastExpression values are duplicated. Other key
                    // buffers are stored as returned.
                    if (key instanceof ColumnExpression || key instanceof CastExpression) {
                        bp = bp.duplicate();
                    }

                    row.setValue(bp, i);

                }

                if (!encodable) {
                    continue;
                }

                remains.setSize(0);

                int pos = 0;

                for (i = 0; i < c.size(); i++) {
                    ColumnBinding cb = (ColumnBinding) c.elementAt(i);
                    if (cb != null) {
                        int key_id = cb.getColumnNumber();

                        // Keyless rows store every bound column in binding order. With keys, only
                        // columns not already used as a ColumnExpression key are collected into
                        // remains.
                        if (size == 0) {
                            //put the buffer page into the row
                            bp = cb.getBuffer();
                            // -- The clustered key column has some special case stuff and
                            // -- doesn't get copied.
                            if (key_column == null || !clustered || !key_column.containsColumn(key_id)) {
                                bp = bp.duplicate();
                            }
                            row.setValue(bp, pos++);
                        } else if (columnIndex == null ||
                                columnIndex.get(key_id) ==
                                collxnIntToIntHashtable.NOT_FOUND) {
                            remains.addElement(cb.getBuffer());
                        }
                    }
                }

                // The non-key columns are packed as one group. A row whose columns are all keys
                // skips this step.
                if (remains.size() > 0) {
                    row.packValues(remains);
                }

                // The estimate counts slots, packed values and the row's byte size. With no keys,
                // every column is a slot and nothing is packed.
                if (size == 0) {
                    runningEstimate += HashTable.estimateRowSize(columns_size,
                            0, row.getSizeInBytes());
                } else {
                    runningEstimate += HashTable.estimateRowSize(size,
                            remains.size(), row.getSizeInBytes());
                }

                batches.put(row);

            }
        } finally {
            // The scan is released either way. After giving up, reset also drops the table and the
            // cursor, so openCursor creates a new one.
            if (done) {
                this.reset();
            }
            entries.releaseResources();
        }

    }

    // Accessors

    public boolean isDone() {
        return done;
    }

    public HashTable getBatches() {
        return batches;
    } // return the hash table

    public TableRef getTableRef() {
        return tableRef;
    }

    public collxnVector getInnerColumns() {
        return innerColumns;
    }

    public collxnIntToIntHashtable getColumnIndex() {
        return columnIndex;
    }

    public HashRow getBuildBuffer() {
        return buildBuffer;
    }

    public void setBuildBuffer(HashRow buffer) {
        this.buildBuffer = buffer;
    }

    /**
     * Drops the table and the cached cursor. The next build creates a new table.
     */
    public void reset() {
        batches = null;
        probeCursor = null;
    }

}
