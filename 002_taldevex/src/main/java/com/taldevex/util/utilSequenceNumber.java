package com.taldevex.util;

/**
 * Hands out increasing int numbers, one per call, to tag objects with ids that
 * are unique among the ids handed out by this instance. After the largest int
 * the sequence starts again at 1.
 */
public class utilSequenceNumber
{
    private int m_Next = 0;

    public synchronized int getNext()
    {
        if (m_Next == Integer.MAX_VALUE)
            m_Next = 0;
        return ++m_Next;
    }
}
