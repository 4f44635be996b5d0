package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.WhereClause;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.RowHandle;

/**
 * The <code>ScanSource</code> class is a wrapper that allows
 * a row set to be iterated through a <code>CursorEnumerator</code>.
 */

public class ScanSource implements RowSet {

    // Attributes
    private RowHandle cursor = null;
    private WhereClause whereClause = null;
    private collxnVector conditions = null;

    /**
     * To create a ScanSource we need a table cursor and a WHERE clause.
     *
     * @param cursor the cursor to iterate on
     * @param whereClause the WHERE clause for the search
     */
    public ScanSource(RowHandle cursor, WhereClause whereClause,
      collxnVector conditions) {

        this.cursor = cursor;
        this.whereClause = whereClause;
        this.conditions = conditions;
    }

    /**
     * Opens a <code>collxnIEnumerator</code> for iterating through
     * the elements of the collection.
     *
     * @return an iterator for the set
     * @exception dbexcpException an exception occurred
     */
    public collxnIEnumerator open() throws dbexcpException {

        // Each open builds a new CursorEnumerator over the same cursor. conditions serves as its
        // range list; only its first element is read, so it must not be empty.
        return new CursorEnumerator(cursor, whereClause, conditions);
    }
}
