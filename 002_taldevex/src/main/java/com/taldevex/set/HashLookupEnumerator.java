/*
 * Walks the entries of a hash build that match its current build buffer, or all entries when there
 * is no key. Each entry's values are bound to the columns of the build's table row set, so values
 * come back through the column bindings and nextElement itself returns null.
 */
package com.taldevex.set;

import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToIntHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.hash.HashKeyEnumerator;
import com.taldevex.hash.HashEntryEnumerator;
import com.taldevex.hash.HashRow;
import com.taldevex.ref.TableRef;
import com.taldevex.table.ColumnBinding;

public class HashLookupEnumerator implements collxnIEnumerator {

    private HashJoinBuild source = null;
    private collxnIEnumerator  rows = null;
    private collxnIntToIntHashtable  columnMap = null;
    private boolean  noKeys = false;

    private TableRef  table ;
    private HashRow  key = null;
    private boolean pending = false;

    private collxnVector columns = null;
    private collxnVector rowBuffer = null;

    public HashLookupEnumerator(HashJoinBuild source)
            throws dbexcpException {

        this.source = source;
        columnMap = this.source.getColumnIndex();
        // noKeys is true when the build has no inner columns; nextElement then reads values
        // straight from the hash row.
        noKeys = (this.source.getInnerColumns().size() == 0);
        table = this.source.getTableRef();
        key = this.source.getBuildBuffer();

        // The key present at construction decides whether rows is a keyed lookup or a full scan.
        // reset casts rows back to that same kind, so the build buffer must keep the same presence
        // or absence of a key.
        if (key != null)
        {
                    rows = (this.source.getBatches()).lookup(key);
        }
        else // No key: scan all entries.
        {
            rows = (this.source.getBatches()).scanAll();
        }

        columns = table.getRowSet().getColumns();
        rowBuffer = new collxnVector(columns.size());

    }

    public void reset()
            throws dbexcpException {

        pending = false;
       key = source.getBuildBuffer();

        if (key != null)
        {
            ((HashKeyEnumerator)rows).seekKey(key);
        }
        else
        {
            ((HashEntryEnumerator)rows).reset();
        }
        rowBuffer.setSize(0);

    }

    public boolean hasMoreElements()
            throws dbexcpException {

        // pending caches the answer so repeated calls do not skip entries.
        if (!pending)
        {
            pending = rows.hasMoreElements();
        }
        return pending;
    }

    public Object nextElement()
            throws dbexcpException {

        HashRow hashRow = (HashRow)rows.nextElement();
        Object  retVal = null;

        ColumnBinding columnDef;
        BufferPage  data;
        rowBuffer.setSize(0);
        hashRow.unpackValues(rowBuffer);
        int c = 0;
        int index = 0;
        // Example: columns (a, b, c) with columnMap {b -> 0} and inner columns present give a =
        // rowBuffer[0], b = hashRow value 0 and c = rowBuffer[1]. Null bindings are skipped and
        // take no slot.
        for (int i = 0; i < columns.size(); i++)
        {
            columnDef = (ColumnBinding)columns.elementAt(i);
            if (columnDef != null)
            {
                int columnId = columnDef.getColumnId();
                if ((columnMap != null) && ((index = columnMap.get(columnId))
                        != collxnIntToIntHashtable.NOT_FOUND))
                {
                    data = hashRow.getValue(index);
                }
                 // Read from hash buffer in order of original data placement.
                else if (!noKeys)
                {
                    data = (BufferPage)rowBuffer.elementAt(c++);
                }
                else
                {
                    data = hashRow.getValue(index++);
                }

                columnDef.bind(data);
            }
        }

        pending = false;
        return retVal;
    }

    public void releaseResources()
            throws dbexcpException {

        // Drops the key reference taken from the build.
        key = null;
    }
}
