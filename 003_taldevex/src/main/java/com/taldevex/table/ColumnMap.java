/*
 * Holds one table row as a vector of column entries indexed by slot, where slot equals column
 * index plus 2 and slots 0 and 1 are reserved; writeTo puts a row header into slot 1. Public
 * accessors take column indexes and add the shift before calling getColumnSlot. The
 * package-private storeColumn, clearSlot and getColumnSlot work on raw slots and keep columnCount
 * equal to the number of filled slots. Negative indexes in getColumnValue name pseudo-columns
 * built from pageId, rowNumber and updateSequence rather than stored data. writeTo claims a slot
 * on a RowPage and stamps the entries with the resulting row number and page.
 */
package com.taldevex.table;

import com.taldevex.buffer.ByteStream;
import com.taldevex.cache.Cacheable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.lock.LockId;

public class ColumnMap
    implements Cacheable, RowDirectoryConstants {

    private String indent = "";
    private int rowNumber = 0;
    /**
     * Indexed by slot, with null holes for slots never filled; assignFrom makes two rows share
     * this same vector.
     */
    private collxnVector columns = new collxnVector();
    private int pageId = 0;
    private boolean dirty = false;
    private boolean deleted = false;
    private int updateSequence = 0;
    private boolean flagged = false;
    private boolean valid = true;
    private LockId lock;
    /**
    * Number of occupied column slots in this row.
    */
    protected short columnCount = 0;

    public void setColumnData(int index, ByteStream load)
    throws dbexcpException {
        // slots 0 and 1 are reserved, so column indexes are shifted by 2
        index = index + 2;
        ColumnEntry entry = getColumnSlot(index);
        
        // An absent slot is created and registered through storeColumn, which pads the vector and
        // raises columnCount; a null load still creates the slot.
        if (entry == null) {
            entry = new ColumnEntry(index);
            storeColumn(index, entry);
        }
        entry.setData(load);
    }

    public void setColumnDataAndDirty(int index, ByteStream load, boolean mark)
    throws dbexcpException {
        index = index + 2;
        ColumnEntry entry = getColumnSlot(index);
        
        if (entry == null) {
            entry = new ColumnEntry(index);
            storeColumn(index, entry);
        }
        entry.setData(load);
        // Same steps as setColumnData, then the entry's data flag is set from mark after its data
        // is stored.
        entry.setDataFlag(mark);
    }

    public void clearColumn(int index)
    throws dbexcpException {
        // Goes through setColumnData, so clearing a column that has no slot yet creates an entry
        // holding null and raises columnCount.
        setColumnData(index, (ByteStream)null);
    }

    public boolean matchesRow(ColumnMap otherRow)
    throws dbexcpException {
        // Only columns present in both rows are compared: each entry is looked up in otherRow by
        // its getFieldNumber(), passed straight to getColumnSlot as a slot, and missing slots on
        // either side are skipped. Any data difference returns false; a row with no entries
        // matches any row.
        for (collxnIEnumerator e = getColumnElements(); e.hasMoreElements();) {
            ColumnEntry column = (ColumnEntry)e.nextElement();

            if (column != null) {
                ColumnEntry otherEntry = otherRow.getColumnSlot(
                                             column.getFieldNumber());

                if (otherEntry != null) {
                    if (column.getData().compareTo(otherEntry.getData())
                            != 0) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public collxnIEnumerator getColumnElements() {
        return columns.elements();
    }

    public collxnVector getColumnVector() {
        // Returns the live vector, not a copy, so a caller's changes alter this row's slots
        // without updating columnCount.
        return columns;
    }

    public collxnVector getNonNullColumns()
    throws dbexcpException {
        // The result holds the same ColumnEntry objects as this row, not copies.
        collxnVector nonNulls = new collxnVector(12);
        ColumnEntry entry;

        for (collxnIEnumerator e = getColumnElements(); e.hasMoreElements();) {
            entry = (ColumnEntry)e.nextElement();

            if ((entry != null) && (entry.getSpare() != null)) {
                //entry.getSpare() != null indicates not-null column
                nonNulls.addElement(entry);
            }
        }

        return nonNulls;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public int getUpdateSequence() {
        return updateSequence;
    }

    public void setUpdateSequence(int update) {
        updateSequence = update;
    }

    public ByteStream getColumnValue(int index)
    throws dbexcpException {
        if (index < 0) {
            ByteStream bs = null;

            // Besides -256, index -255 gives the update sequence encoded as a SqlDecimal. Any
            // other negative index, or an exception while building the value, yields
            // ByteStream.nullRange() rather than null. For example pageId 7 and rowNumber 3 give
            // the bytes of "7:3" for -256.
            switch (index) {
                // row id as "pageId:rowNumber"
                case -256:

                    try {
                        String tmp = String.valueOf(getPageId()) + ":" +
                                     String.valueOf(getRowNumber());
                        bs = new ByteStream(tmp);
                    } catch (dbexcpException ex) {}

                    break;

                // update sequence number
                case -255:

                    try {
                        bs = new SqlDecimal(getUpdateSequence()).toBytes();
                    } catch (dbexcpException ex) {}

                    break;
            }

            return (bs != null) ? bs : ByteStream.nullRange();
        } else {
            // A column with no entry returns null, whether its slot is an empty hole or lies past
            // the end of the vector.
            ColumnEntry entry = getColumnSlot(index + 2);

            if (entry == null) {
                return null;
            } else {
                return entry.getData();
            }
        }
    }

    public void setColumnValue(int index, ByteStream bs)
    throws dbexcpException {
        // Unlike setColumnData this never creates the slot, so the column must already have an
        // entry or the call fails on null.
        getColumnSlot(index + 2).setData(bs);
    }

    public boolean hasColumnValue(int index)
    throws dbexcpException {
        // Pseudo-columns never count as having a value; a stored column counts only when its data
        // is non-null and isMarked() is true.
        if (index < 0) {
            return false;
        } else {
            ColumnEntry entry = getColumnSlot(index + 2);

            if (entry == null) {
                return false;
            } else {
                ByteStream bs = entry.getData();
                return (bs == null) ? false : bs.isMarked();
            }
        }
    }

    public int getPageId() {
        return pageId;
    }

    public ByteStream getRowId()
    throws dbexcpException {
        // Encodes through RowKey: the page id at offset 0 and the compact row number at offset 4.
        return new RowKey(pageId, rowNumber).getBuffer();
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isValid() {
        return valid;
    }

    /**
    * Converts a slot index back to a column index.
    */
    public int toColumnIndex(int slot) {
        // For example slot 5 maps to column 3, and the reserved header slot 1 maps to -1.
        return slot - 2;
    }

    public void setDeleted(boolean on) {
        this.deleted = on;
    }

    public void setValid(boolean on) {
        this.valid = on;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean on) {
        dirty = on;
    }

    public ByteStream getColumnBuffer(int index)
    throws dbexcpException {
        // Returns the entry's spare buffer, which getNonNullColumns treats as the not-null marker,
        // or null when the column has no entry.
        ColumnEntry entry = getColumnSlot(index + 2);

        if (entry == null) {
            return null;
        } else {
            return entry.getSpare();
        }
    }

    public void setColumnCopy(int index, ByteStream copy)
    throws dbexcpException {
        ColumnEntry entry = getColumnSlot(index + 2);

        if (entry == null) {
            entry = new ColumnEntry(index + 2);
            storeColumn(index + 2, entry);
        }

        // Creates the slot if needed, then hands the entry a cloneRange() of copy, so copy must
        // not be null.
        entry.copyStateTo(copy.cloneRange());
    }

    public ColumnMap copyRow()
    throws dbexcpException {
        // Copies the scalar state and deep-copies each entry with copy2(), keeping null holes so
        // slot positions match; flagged, valid and lock are not copied, so the copy starts
        // unflagged, valid and unlocked.
        ColumnMap copy = new ColumnMap();
        copy.indent = indent;
        copy.rowNumber = rowNumber;

        copy.pageId = pageId;
        copy.dirty = dirty;
        copy.deleted = deleted;
        copy.updateSequence = updateSequence;
        copy.columnCount = columnCount;

        for (int i = 0; i < columns.size(); i++) {
            if (columns.elementAt(i) != null) {
                copy.columns.addElement(((ColumnEntry)columns.elementAt(i))
                                        .copy2());
            } else {
                copy.columns.addElement(null);
            }
        }

        return copy;
    }

    public void assignFrom(ColumnMap copy) {
        this.indent = copy.indent;
        this.rowNumber = copy.rowNumber;

        // The column vector is shared, not copied: later slot changes through either row show in
        // both. flagged, valid and lock keep this row's own values.
        this.columns = copy.columns;
        this.pageId = copy.pageId;
        this.dirty = copy.dirty;
        this.deleted = copy.deleted;
        this.updateSequence = copy.updateSequence;
        this.columnCount = copy.columnCount;
    }

    public void releaseColumns() {
        int size = columns.size();

        for (int i = 0; i < size; i++) {
            ColumnEntry entry = (ColumnEntry)columns.elementAt(i);
            // Entries are reset in place and stay in their slots, so columnCount is unchanged.
            if (entry != null)
                entry.reset();
        }
    }

    public void markFlagged() {
        flagged = true;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setLock(LockId lock) {
        this.lock = lock;
    }

    public LockId getLock() {
        return lock;
    }

    public String toString() {
        // Any exception while formatting an entry turns the whole result into "ERROR".
        try {
            String str = "\n" + indent + "TABLE ROW:";

            for (collxnIEnumerator e = getColumnElements();
                    e.hasMoreElements();) {
                ColumnEntry entry = (ColumnEntry)e.nextElement();

                if (entry != null) {
                    str += "\n\t" + indent + entry;
                }
            }

            return str;
        } catch (Exception e) {
            return "ERROR";
        }
    }
    
    public void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }
    
    public void setPageId(int pageId) {
        this.pageId = pageId;
    }
    
    public void setIndent(String indent) {
        this.indent = indent;
    }

    void storeColumn(int index, ColumnEntry entry) {
        // Pads with null holes until the slot exists; storing slot 4 into a vector of size 2 first
        // adds three nulls, for slots 2, 3 and 4.
        while (index >= columns.size()) {
            columns.addElement(null);
        }

        // columnCount rises only when a hole is filled, so replacing an existing entry keeps the
        // count.
        if (columns.elementAt(index) == null) {
            columnCount++;
        }

        columns.setElementAt(entry, index);
    }

    void storeColumnFlagged(int index, ColumnEntry entry, boolean mark) {
        // Same placement and columnCount rule as storeColumn.
        while (index >= columns.size()) {
            columns.addElement(null);
        }

        if (columns.elementAt(index) == null) {
            columnCount++;
        }
        columns.setElementAt(entry, index);
    }

    int getColumnCount() {
        return columnCount;
    }

    int getDataLength()
    throws dbexcpException {
        // Sums getStoreSize over every filled slot, reserved slots included.
        int length = 0;
        ColumnEntry entry;

        for (collxnIEnumerator e = getColumnElements(); e.hasMoreElements();) {
            entry = (ColumnEntry)e.nextElement();

            if (entry != null) {
                length += entry.getStoreSize();
            }
        }

        return length;
    }

    ColumnEntry getColumnSlot(int index)
    throws dbexcpException {
        // Takes a raw slot. A negative slot throws error 15004 naming it, so column index -3 from
        // a public accessor becomes slot -1 and throws. A slot past the end is treated as empty
        // and returns null.
        if (index < 0) {
            Object args[] = new Object[1];
            args[0] = "Column id " + new Integer(index);
            throw new dbexcpException(15004, args);
        } else if (index >= columns.size()) {
            return null;
        } else {
            return (ColumnEntry)columns.elementAt(index);
        }
    }

    boolean writeTo(RowPage page)
    throws dbexcpException {
        // Builds an empty header of RowHeader.size() bytes and stores it in reserved slot 1
        // (column index -1) before counting, so columnCount already includes it.
        ByteStream header = new ByteStream(new byte[RowHeader.size()]);
        RowHeader rowHeader = new RowHeader(header);
        setColumnData(-1, header);

        short nullable = countUsedColumns();
        // The field count is columnCount minus the entries reporting isFull(); for example 5
        // filled slots with 2 full entries give 3.
        rowHeader.setNumberOfFields((short)(columnCount - nullable));
        rowHeader.ensureCapacity(1);
        rowNumber = page.allocateSlot();

        // the page has no free slot
        if (rowNumber == 0x7FFF) {
            // rowNumber is left holding 0x7FFF, and neither pageId nor the entries are updated.
            return false;
        }

        // Every entry, header included, is stamped with the allocated row number before pageId is
        // taken from the page.
        for (collxnIEnumerator e = getColumnElements(); e.hasMoreElements();) {
            ColumnEntry entry = (ColumnEntry)e.nextElement();

            if (entry != null) {
                entry.setRowNumber(rowNumber);
            }
        }

        pageId = page.getPageId();
        return true;
    }

    void clearSlot(int index) {
        // Takes a raw slot and decrements columnCount only if the slot held an entry, so clearing
        // an empty slot does not change the count.
        if (columns.elementAt(index) != null) {
            columns.setElementAt(null, index);
            columnCount--;
        }
    }

    private short countUsedColumns()
    throws dbexcpException {
        // Counts entries whose isFull() is true; writeTo subtracts this from columnCount.
        short count = 0;
        for (collxnIEnumerator e = getColumnElements(); e.hasMoreElements();) {
            ColumnEntry entry = (ColumnEntry)e.nextElement();

            if ((entry != null) && entry.isFull()) {
                count++;
            }
        }

        return count;
    }
}
