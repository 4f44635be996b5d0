/*
 * Holds the IndexBuilders of one table in the order addIndex created them and feeds a row through
 * each of them. writeKeys does both inserts per index and reshapes the row's columns between them,
 * while writeKeysNoBase and applyKeys do one kind of insert each. rebind pairs new descriptors
 * with builders by position.
 */
package com.taldevex.table;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.transxn.transxnBase;

/* the indexes of a table.
 */

public class IndexSet
{
    private collxnVector items = null;

    private int id;

    private boolean separated = false;

    private boolean prefixed = false;

    public IndexSet(int tabId, boolean sep, boolean pref)
    {
        items = new collxnVector();

        id = tabId;

        separated = sep;

        prefixed = pref;
    }

    public int getId()
    {
        return id;
    }

    /* adds an index to the set
     */

    public IndexBuilder addIndex(IndexDescriptor index, StorageInfo si)
        throws dbexcpException
    {
        IndexBuilder tsx = new IndexBuilder(id, index, si);

        items.addElement(tsx);

        return tsx;
    }

    void writeKeys(TableRow row, transxnBase ti)
        throws dbexcpException
    {
        // Per index: tree insert as a null row, optional column expansion, compaction, entry
        // insert, then compactColumns(false), skipped after the last index when separated is set.
        // With three indexes and separated, that last call runs after indexes 0 and 1 only.
        for (int i = 0; i < items.size(); i++) {

            IndexBuilder tabIndex = (IndexBuilder)items.elementAt(i);

            tabIndex.insertIntoTree(row, true);

            if (prefixed) {

                row.expandColumns();

            }

            row.compactColumns(true);

            tabIndex.insertEntry(row, ti);

            if (separated == false || i != items.size() - 1) {

                row.compactColumns(false);
            }
        }
    }

    void writeKeysNoBase(TableRow row) throws dbexcpException
    {
        collxnIEnumerator ii = items.elements();

        while (ii.hasMoreElements()) {

            IndexBuilder tabIndex = (IndexBuilder)ii.nextElement();

            tabIndex.insertIntoTree(row, false);

        }
    }

    void applyKeys(TableRow row, transxnBase ti)
        throws dbexcpException
    {
        collxnIEnumerator ii = items.elements();

        while (ii.hasMoreElements()) {

            IndexBuilder tabIndex = (IndexBuilder)ii.nextElement();

            tabIndex.insertEntry(row, ti);

        }
    }

	/* changes the id of all the indices.
     * assumes: that the new index set has keys in the same order.
     */

    public void rebind(int tableId, collxnVector cmdset,
                       StorageInfo storage) throws dbexcpException
    {
        id = tableId;

        // Descriptor i goes to builder i, so cmdset must follow the order of items.
        for (int i = 0; i < cmdset.size(); i++) {

            IndexDescriptor index = (IndexDescriptor)cmdset.elementAt(i);

            ((IndexBuilder)items.elementAt(i)).rebind(id, index, storage);
        }
    }

    int getFirstFieldId()
    {
        // Requires at least one index; returns the first builder's page number.
        return ((IndexBuilder)items.elementAt(0)).getTableNumber();
    }
}
