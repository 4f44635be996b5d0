package com.taldevex.collxn;

/**
 * HashEntry is an element of a hashtable.
 */

public class collxnHashEntry
{
    /**
     * hash code.
     */
	int hash;
    /**
     * key for the htable.
     */
	Object key;
    /**
     * value for this entry.
     */
	Object value;
    /**
     * next HashEntry in a chain.
     */
	collxnHashEntry next;

    /**
     * Default constructor.
     */
    collxnHashEntry() {
		key = null;
		value = null;
		next = null;
    }

    /**
     * Construct with key and value.
     * @param	key1 the entry's key.
     * @param	val the entry's value.
     */
    collxnHashEntry(Object key1, Object val) {
		key = key1;
		value = val;
		next = null;
    }

	protected Object getValue()
	{
		return value;
	}
	protected Object getKey()
	{
		return key;
	}

    /**
     * Clone the entry.
     * @return a clone of this entry.
     */
	protected Object clone() 
	{
		collxnHashEntry copy = new collxnHashEntry();
		copy.hash = hash;
		copy.key = key;
		copy.value = value;
		// The rest of the chain is copied entry by entry, while keys and values are shared with
		// the original.
		copy.next = (next != null) ? (collxnHashEntry)next.clone() : null;
		return copy;
	}
}
