package com.taldevex.hash;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

/**
 * This class is used to implement an enumerator over the entries
 * of a hash table that match a key.
 * <P>
 * 
 */

public class hashTableLookupEnum implements collxnIEnumerator
{
	private hashTable table;
	private HashEntry entries[];
    /**
     * Only entries whose hash and equals both match the key are returned.
     */
    private Object key;
	private int hash;
	private int index;
    private HashEntry match;
    private HashEntry previous;
    private HashEntry next;
    private HashEntry last;
	
    /** Constructor
    * Construct an enumerator that returns only those that are equal to the key.
    * @param tbl The hashtable.
    * @param key The key.
    */
    hashTableLookupEnum(hashTable tbl, Object key) throws dbexcpException
    {
        match = null;
        previous = null;
        next = null;
        last = null;
		table = tbl;
        entries = table.getEntryTable();
        this.key = key;

        hash = this.key.hashCode();
        // The bucket is fixed at construction; a later rehash makes index and entries refer to the
        // old table.
        index = hash & table.getPowerOfTwoMask();

        HashEntry prev = null;
        HashEntry nextEntry = entries[index];
        while (nextEntry != null)
        {
            if ((nextEntry.hash == hash) && nextEntry.value.equals(this.key))
            {
                match = nextEntry;
                previous = prev;
                next = nextEntry.next;
                return;
            }

            prev = nextEntry;
            nextEntry = nextEntry.next;
        }
    }

    /** Reset the enumeration to start at first element.
    * @param key The key.
    */
    public void reset(Object key) throws dbexcpException
    {
        this.key = key;
        hash = this.key.hashCode();
        entries = table.getEntryTable();
        index = hash & table.getPowerOfTwoMask();
        match = null;
        previous = null;
        next = null;
        last = null;

        HashEntry prev = null;
        HashEntry nextEntry = entries[index];
        while (nextEntry != null)
        {
            if ((nextEntry.hash == hash) && nextEntry.value.equals(this.key))
            {
                match = nextEntry;
                previous = prev;
                next = nextEntry.next;
                return;
            }

            prev = nextEntry;
            nextEntry = nextEntry.next;
        }
    }

    /** Return whether there are more elements.
    * @return Whether or not more elements.
    */
	public boolean hasMoreElements() throws dbexcpException
	{
        if (match != null)
            return true;

		// The search continues after the last returned entry, so that entry (or, after a removal,
		// its predecessor) becomes the predecessor of the next match.
		HashEntry prev = last;
		HashEntry nextEntry = next;
		while (nextEntry != null)
		{
			if ((nextEntry.hash == hash) && nextEntry.value.equals(key))
			{
                match = nextEntry;
        		previous = prev;
                next = nextEntry.next;
				return true;
			}

			prev = nextEntry;
			nextEntry = nextEntry.next;
		}

		return false;
	}

    /** Returns the current element at the enumerator position,
    * and advances the position.
    * @return The current element of the enumeration.
    * @throws dbexcpException Thrown on errors.
    */
	public Object nextElement() throws dbexcpException
	{
		last = match;
		match = null;
		return last.value;
	}

    // remove the element at the last value returned by next
    public void removeAtCurrentPosition()
    {
        table.remove(index, previous, next);
        last = previous;
    }

	/** Release any resources held by this object.
    * @throws dbexcpException Thrown on errors.
    */
	public void releaseResources() throws dbexcpException
    {
    }

}
