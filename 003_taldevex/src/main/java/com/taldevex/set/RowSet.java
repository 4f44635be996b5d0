package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

/**
 * This interface is implemented by row sources that can be
 * iterated, like filters and sorters.
 */

public interface RowSet {

    /**
     * Opens a <code>collxnIEnumerator</code> for iterating through
     * the elements of the set.
     *
     * @return an iterator for the set
     * @exception dbexcpException an exception has occurred
     */
    public collxnIEnumerator open() throws dbexcpException;
}
