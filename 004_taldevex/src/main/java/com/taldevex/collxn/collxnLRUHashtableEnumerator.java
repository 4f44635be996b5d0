/*
 * Walks the LRU table's list from head to tail, yielding values from least to most recently used;
 * it reads the list live and does not copy it.
 */
package com.taldevex.collxn;

import java.util.Enumeration;

public class collxnLRUHashtableEnumerator implements Enumeration, collxnIEnumerator {

    private collxnLRUHashtable m_coll;
    private collxnDoubleLinkNode m_pos;

    final public Object nextElement() {
        Object next;

        // Throws NullPointerException once the walk is past the tail.
        next = m_pos.getObject();
        m_pos = m_pos.getNext();
        return next;
    }

    public collxnLRUHashtableEnumerator(collxnLRUHashtable coll) {
        m_coll = coll;
        m_pos = m_coll.getHead();
    }

    final public boolean hasMoreElements() {
        if (m_pos == null) {
            return false;
        }
        return true;
    }

    public void releaseResources() {
    }

}//end of class collxnLRUHashtableEnumerator
