package com.taldevex.sort;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Same behaviour as InsertionSortEnumerator: walks the vector in place and throws 77001 past the
 * end.
 */
class QuickSortEnumerator implements collxnIEnumerator {
    final collxnVector items;
    int position;

    QuickSortEnumerator(collxnVector items) {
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
