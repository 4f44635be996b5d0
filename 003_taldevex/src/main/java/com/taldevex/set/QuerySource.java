package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.QueryBlockSet;

/**
 * The <code>QuerySource</code> class a wrapper that allows a block
 * query set to be iterated through collxnIEnumerator operations.
 */

public class QuerySource implements RowSet {

    // Attributes
    private QueryBlockSet source;

    // To create a QuerySource we need a query block set
    public QuerySource(QueryBlockSet source) {

        this.source = source;
    }

    public collxnIEnumerator open() throws dbexcpException {

        // Every open builds a new NestedEnumerator over the same block set; nothing is kept
        // between opens.
        return new NestedEnumerator(source);
    }
}
