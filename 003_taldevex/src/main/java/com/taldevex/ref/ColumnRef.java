/*
 * Binds a column definition to the RowHandle that owns it and forwards buffer reads to that
 * handle, keyed by the column's object id. setTable must run before findBuffer, containsRow or
 * readBuffer, because those methods dereference the table field.
 */
package com.taldevex.ref;

import com.taldevex.buffer.ByteStream;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;

public class ColumnRef {

    private ColumnDef column;
    private RowHandle table;

    public ColumnRef(ColumnDef column) {

        this.column = column;
    }


    /**
     * RowHandle.findRowBuffer returns a null range rather than reading when the handle has no
     * current row set, for example while it is locked.
     */
    public ByteStream findBuffer() throws dbexcpException {

        return table.findRowBuffer(column.getObjectId());
    }

    public boolean containsRow() throws dbexcpException {

        return table.containsRow(column.getObjectId());
    }
    public ByteStream readBuffer() throws dbexcpException {

        return table.readRowBuffer(column.getObjectId());
    }

    public int getColumnId() {

        return column.getObjectId();
    }


    public ColumnDef getColumn() {

        return column;
    }


    public void setTable(RowHandle table) {

        this.table = table;
    }

    public RowHandle getTable() {

        return table;
    }


    public int hashCode() {

        return column.hashCode();
    }


    public String toString() {

        return column.toString();
    }
}
