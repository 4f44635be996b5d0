package com.taldevex.collxn;

/**
 This class represents a set where insertion of a duplicate element does nothing
 */
public class collxnSet implements collxnICollection {

    private collxnHashtable m_HashTable = new collxnHashtable(11);

    public void removeElement(Object obj) {
        m_HashTable.remove(obj);
    }

    public collxnIEnumerator elements() {
        return m_HashTable.elements();
    }

    public int size() {
        return m_HashTable.size();
    }

    public void addElement(Object obj) {
        // The object is used as its own key, so adding an equal element again replaces it and the
        // size stays the same.
        m_HashTable.put(obj, obj);
    }
}
