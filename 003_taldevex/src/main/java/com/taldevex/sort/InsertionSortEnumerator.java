/*
 * Returns the items of an already sorted vector by index from the start, comparing against the
 * vector's size on each call, and throws dbexcpSortNoSuchElement when asked past the end. Nothing
 * needs releasing, because it holds no files or streams.
 */
package com.taldevex.sort;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

class InsertionSortEnumerator implements collxnIEnumerator {
    final collxnVector items;
    int position;

    InsertionSortEnumerator(collxnVector items) {
        this.items = items;
        this.position = 0;
    }

    public boolean hasMoreElements() throws dbexcpException {
        if (this.position < this.items.size()) return true;
        return false;
    }

    public Object nextElement() throws dbexcpException {
        if (this.position >= this.items.size()) throw new dbexcpException(dbexcpException.dbexcpSortNoSuchElement);
        Object object = this.items.elementAt(this.position);
        ++this.position;
        return object;
    }

    public void releaseResources() throws dbexcpException {
    }
}
