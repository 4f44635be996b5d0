package com.taldevex.hash;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

/**
 * This class is used to implement an enumerator over the contents
 * of a hash table.
 * <P>
 * 
 */

public class hashTableEnum implements collxnIEnumerator
{
    private hashTable table;
	/**
	 * Snapshots the bucket array; a rehash during enumeration leaves this enumerator walking the
	 * old array.
	 */
	private HashEntry entries[];
	private int index;
	private HashEntry current; 
	private HashEntry previous;
	private HashEntry next;
	private HashEntry last;
	
    /** Constructor
    * Construct an enumerator that returns all elements in the table.
    * @param tbl The hashtable.
    */
    hashTableEnum(hashTable tbl)
    {
        current = null;
        previous = null;
        next = null;
        last = null;
		table = tbl;
        entries = table.getEntryTable();
		// Buckets are scanned from the top index down, and index-- also leaves index pointing at
		// the current bucket.
		index = entries.length;
    }

    /** Reset the enumeration to start at first element.
    */
    public void reset() throws dbexcpException
    {
		index = entries.length;
        current = null;
        previous = null;
        next = null;
        last = null;
    }

    /** Return whether there are more elements.
    * @return Whether or not more elements.
    */
	public boolean hasMoreElements() throws dbexcpException
	{
        if (current != null)
            return true;

		else if (next != null)
		{
        	// previous becomes the entry last returned (or its predecessor if it was removed),
        	// making it the predecessor for removeAtCurrentPosition.
        	previous = last;
			current = next;
			next = current.next;
            return true;
		}

		while (index-- > 0)
		{
			if (entries[index] != null)
			{
                previous = null;
				current = entries[index];
				next = current.next;
				return true;
			}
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
		// Valid only after hasMoreElements returned true; otherwise last is null and this throws.
		last = current;
		current = null;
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
