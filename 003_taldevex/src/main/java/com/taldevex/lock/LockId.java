/*
 * Names a lockable resource, either a whole table by its id or one row in that table given as a
 * ByteStream, optionally with the RowKey the row came from. Whether a row is present decides the
 * table/row kind, equality and the text form, so the constructors and setters that set it control
 * how ids match.
 */
package com.taldevex.lock;

import com.taldevex.buffer.ByteStream;
import com.taldevex.table.RowKey;

public class LockId {

    /** Create a table lock */
    public LockId(int tableId) {
        this.tableId = tableId;
    }

    /** Create a row lock*/
    public LockId(int tableId, ByteStream row) {
        this.tableId = tableId;
        this.row = row;
    }

    /** Create a lock on a row key*/
    public LockId(int tableId, RowKey rk) {
        this.tableId = tableId;
        this.table = rk;
        // The row bytes are taken from the key, so a key-built id counts as a row lock in
        // isTableLock.
        this.row = rk.getByteStream();
    }

    public int getTableId() {
        return tableId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public ByteStream getRow() {
        return row;
    }

    public void setRow(ByteStream row) {
        this.row = row;
    }

    public void setTable(RowKey table) {
        this.table = table;
        this.row = table.getByteStream();
    }

    /**
     * Keeps only the table id and drops the row and key, so the result always reports isTableLock.
     */
    public LockId toTableLock() {
        return new LockId(getTableId());
    }

    public boolean isTableLock() {
        return row == null;
    }
    public boolean equals(Object o) {
        LockId lid = (LockId) o;
        if (tableId == lid.tableId) {
            if (isTableLock() && lid.isTableLock()) {
                return true;
            }
            // When both sides carry a RowKey, the key comparison alone decides and the row bytes
            // are not compared.
            if (table != null && lid.table!= null) {
                if (table.isSameKey(lid.table)) {
                    return true;
                } else {
                    return false;
                }
            }
            // A table lock never equals a row lock here, because a null row on either side fails
            // this test.
            if (row != null && lid.row != null  && row.matches(lid.row)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    public RowKey getTable() {
        return table;
    }

    public int hashCode() {
        return tableId << 23
            + (row == null ? 0 : row.hashCode());
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        if (row == null)
            buffer.append("Table");
        else
            buffer.append("Row");
        buffer.append(" Lock, table id=");
        buffer.append(tableId);
        if (row != null)
            buffer.append(row);
        return buffer.toString();
    }

    private int tableId;

    private ByteStream row;

    private RowKey table;
}
