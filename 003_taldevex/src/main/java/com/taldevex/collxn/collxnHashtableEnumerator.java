package com.taldevex.collxn;

import java.util.NoSuchElementException;

/**
 * Enumerates the keys or the values of a collxnHashtable by walking its bucket array from the
 * last bucket to the first and each chain from head to tail. It reads the live array without
 * copying it, so a key enumerator and a value enumerator over the same table give their
 * elements in the same order.
 */
class collxnHashtableEnumerator implements collxnIEnumerator
{
    private collxnHashEntry table[];
    private int index;
    private collxnHashEntry entry;
    private boolean keys;

    collxnHashtableEnumerator(collxnHashEntry table[], boolean keys)
    {
        this.table = table;
        this.keys = keys;
        this.index = table.length;
    }

    public boolean hasMoreElements()
    {
        while (entry == null && index > 0)
            entry = table[--index];
        return entry != null;
    }

    public Object nextElement()
    {
        if (!hasMoreElements())
            throw new NoSuchElementException("collxnHashtableEnumerator");
        collxnHashEntry e = entry;
        entry = e.next;
        return keys ? e.key : e.value;
    }

    public void releaseResources()
    {
        table = null;
        index = 0;
        entry = null;
    }
}
