/*
 * Hash entry that also carries its own prev and next links, so it can sit in a doubly linked
 * recency list; remove splices it out by repointing its neighbours.
 */
package com.taldevex.collxn;

/**
 * Hash entry that is also a link in a doubly linked least-recently-used list.
 */

public class collxnLRUObjHashEntry extends collxnHashEntry
{
	
	private collxnLRUObjHashEntry prev = null;
	/**
	 * Hides the inherited next field, so the hash chain link and this list link are kept apart.
	 */
	private collxnLRUObjHashEntry next = null;
	
	public collxnLRUObjHashEntry()
	{
		super();
	}
	public collxnLRUObjHashEntry(Object key, Object value)
	{
		super(key, value);
	}
	
	public collxnLRUObjHashEntry getNext()
	{
		return next;
	}
	public collxnLRUObjHashEntry getPrev()
	{
		return prev;
	}
	/**
	 * Only the neighbours are repointed; this entry's own prev and next keep their values.
	 */
	public void remove()
	{
		if(prev == null)
		{
			if(next == null)
			{
				return;
			}
			next.setPrev(null);
		}
		else if(next == null)
		{
			if(prev == null)
			{
				return;
			}
			prev.setNext(null);
		}
		else
		{
			prev.setNext(next);
			next.setPrev(prev);
		}	
	}
	public void setNext(collxnLRUObjHashEntry entry)
	{
		next = entry;
	}
	public void setPrev(collxnLRUObjHashEntry entry)
	{
		prev = entry;
	}

}
