package com.taldevex.collxn;

/**
 * Enumerates the keys of a collxnIntToObjHashtable as ints, walking its key array in slot order
 * and skipping free slots. It reads the live array without copying it.
 */
public class collxnIntToObjHashtableEnum {

    private int[] m_Keys = null;
    private int m_Free = 0;
    private int m_Index = 0;

    public collxnIntToObjHashtableEnum(int[] keys, int free) {
        m_Keys = keys;
        m_Free = free;
    } //end collxnIntToObjHashtableEnum constructor

    public boolean hasMoreElements() {
        while (m_Index < m_Keys.length && m_Keys[m_Index] == m_Free) {
            m_Index++;
        }
        return m_Index < m_Keys.length;
    }

    public int nextElement() {
        if (!hasMoreElements()) {
            throw new java.util.NoSuchElementException("collxnIntToObjHashtableEnum");
        }
        return m_Keys[m_Index++];
    }
}//end of collxnIntToObjHashtableEnum
