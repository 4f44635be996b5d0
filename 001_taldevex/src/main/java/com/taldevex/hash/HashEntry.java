package com.taldevex.hash;

/**
 * Class to encapsulate a single entry in the hash table.
 * Holds the hash value, the stored object and the next entry in the chain.
 * <BR>
 */

public class HashEntry
{
	/**
	 * Cached hashCode of value; compared before equals so most chain mismatches skip the equals
	 * call.
	 */
	int hash;
	Object value;
	/**
	 * Chains are singly linked and new entries are pushed at the head, so chain order is newest
	 * first.
	 */
	HashEntry next;

	/** Constructor. 
     */
	HashEntry()
	{
		hash = 0;
		value = null;
		next = null;
	}

	/** Constructor. 
     */
	HashEntry(Object value)
	{
		hash = 0;
		this.value = value;
		next = null;
	}

	/** 
	 *	Retrieves the hash value corresponding to this hash table entry.
	 *	@return: The hash value for this entry
	 */
	int getHash()
	{
		return hash;
	}

	/** 
	 *	Retrieves the object stored in this entry.
	 *	@return: The object stored in this entry
	 */
	Object getValue()
	{
		return value;
	}

	/** 
	 *	Retrieves the next hash table entry in the chain.
	 *	@return: The next hash table entry 
	 */
	HashEntry getNext()
	{
		return next;
	}

	/** 
	 *	Sets the hash value corresponding to this hash table entry.
 	 *	@param hash: the hash value for this entry
	 */
	void setHash(int hash)
	{
		this.hash = hash;
	}

	/** 
	 *	Sets the object stored in this entry.
 	 *	@param value: the object stored in this entry 
	 */
	void setValue(Object value)
	{
		this.value = value;
	}

	/** 
	 *	Sets the next hash table entry in the chain.
	 *	@param next: the next hash table entry in the chain
	 */
	void setNext(HashEntry next)
	{
		this.next = next;
	}

}
