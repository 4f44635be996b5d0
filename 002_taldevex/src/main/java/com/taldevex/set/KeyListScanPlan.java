/*
 * Stores the record-id expressions along with the table, filters and ordered flag, and opens a
 * RecordIdLockEnumerator that fetches and locks the row those expressions name.
 */
package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.FilterExpr;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.TableRef;

// Scan plan positioned by record identifiers.
public class KeyListScanPlan extends QueryNode {

    private collxnVector keys = null;
    public KeyListScanPlan(TableRef table,
                            FilterExpr lower, FilterExpr upper,
                            boolean ordered,
                            collxnVector rowPtrs)
            throws dbexcpException {
        super(table, lower, upper, (ordered));

            this.keys = rowPtrs;
    }


    /**
     * A new enumerator is built on every open, unlike CachedScanPlan; it reads only the first
     * entry of keys.
     */
    public collxnIEnumerator openEnumerator()
            throws dbexcpException {
        return new RecordIdLockEnumerator(this);
    }

    public collxnVector getKeys()
    {
        return keys;
    }
}
