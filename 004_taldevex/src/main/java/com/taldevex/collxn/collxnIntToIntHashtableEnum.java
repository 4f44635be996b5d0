/*
 * Walks a hash array's key slots from index 0 up to the given slot count and yields each slot not
 * holding NOT_FOUND. It reads one key ahead, so hasMoreElements only reports the prefetched state.
 */
package com.taldevex.collxn;

public class collxnIntToIntHashtableEnum {

    private int m_CurrentElement = 0;
    /**
     * Starts at -1 so that the first advance lands on slot 0.
     */
    private int m_Index = -1;
    private boolean m_HasMoreElements = true;
    private int m_NumberOfSlots = 0;
    private int[] m_HashArray = null;


    public int nextElement() {
        int element = m_CurrentElement;
        getNextElement();
        return element;
    }

    public collxnIntToIntHashtableEnum(
        int[] hashArray,
        int numberOfPrimarySlots) {
        //get the first!
        m_HashArray = hashArray;
        m_NumberOfSlots = numberOfPrimarySlots;
        getNextElement();
    } //end collxnIntToIntHashtableEnum constructor

    public boolean hasMoreElements() {
        return m_HasMoreElements;
    }

    private void getNextElement() {
        m_HasMoreElements = false;

        do {
           // Example: with four slots holding NOT_FOUND, 5, NOT_FOUND, 9, the walk yields 5 then 9
           // and then reports no more.
           if (m_Index < (m_NumberOfSlots - 1)) m_Index++;
           else {
               m_HasMoreElements = false;
               return;
           }
        } while (m_HashArray[m_Index] == collxnIntToIntHashtable.NOT_FOUND);
        m_CurrentElement = m_HashArray[m_Index];
        m_HasMoreElements = true;
    }
}//end of collxnIntToIntHashtableEnum
