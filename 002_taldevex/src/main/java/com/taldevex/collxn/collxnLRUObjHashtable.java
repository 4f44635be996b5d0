package com.taldevex.collxn;

/**
 * Hashtable that also keeps its entries in a list ordered from least to
 * most recently used.
 */

public class collxnLRUObjHashtable extends collxnHashtable  
{

	private collxnLRUObjHashEntry head, tail;	


/**
 * Constructs an empty table with the given initial capacity.
 */
public collxnLRUObjHashtable(int initialCapacity) 
{
	super(initialCapacity);
	head = null;
}

/**
 * clear all lru elements
 */
public void clear()
{
	super.clear();
	tail = null;
	head = null;
}

synchronized public Object remove(Object key)
{
	// A fresh probe entry with the key is passed in; the stored entry it matches is the one unlinked.
	collxnHashEntry removed = removeEntry(new collxnLRUObjHashEntry(key, null));

	return (removed!=null)?removed.getValue(): null;
}

public collxnLRUObjHashEntry removeEntry(collxnLRUObjHashEntry entry)
{
	collxnLRUObjHashEntry removed = (collxnLRUObjHashEntry) super.removeEntry(entry);
	removeLink(removed);

	return removed;
}

synchronized public collxnLRUObjHashEntry removeLink(collxnLRUObjHashEntry entry)
{
	if(entry != null)
	{
		unlink(entry);
		return entry;
	}
	else
	{
		return null;
	}
}

synchronized public Object put(Object key, Object value) 
{
	// The value is stored in a new LRU entry, which also joins the recency list.
	return putEntry(new collxnLRUObjHashEntry(key, value));
}

public collxnLRUObjHashEntry putEntry(collxnLRUObjHashEntry entry) 
{
	// The entry is appended before storing; whatever putEntry hands back is then unlinked, so a
	// displaced entry leaves the list.
	append(entry);
	collxnLRUObjHashEntry displaced = (collxnLRUObjHashEntry)super.putEntry(entry);
	unlink(displaced);

	return displaced;
}

synchronized public void putLink(collxnLRUObjHashEntry entry) 
{
	append(entry);
}


public Object get(Object key)
{
	return getEntry(new collxnLRUObjHashEntry(key, null));
}


synchronized public collxnLRUObjHashEntry getEntry(collxnLRUObjHashEntry entry)
{
	collxnLRUObjHashEntry found = (collxnLRUObjHashEntry)super.findEntry(entry );
	// Moving a found entry to the tail marks it most recently used; a null from findEntry passes
	// through both steps untouched.
	unlink(found);
	append(found); 

	return found;
}

public collxnLRUObjHashEntry getLeastRecentlyUsed()
{
	// Head is the least recently used end, since append always adds at the tail.
	return head;
}

private final void append(collxnLRUObjHashEntry entry)
{
	if(entry != null)
	{	
		if(tail != null)
		{
			tail.setNext(entry);
		}
		else
		{
			head = entry;
		}
		// The entry's old links are overwritten here, so a stale prev or next left by remove does
		// no harm.
		entry.setPrev(tail);		
		entry.setNext(null);	

		tail = entry;	
	}
}

private final void unlink(collxnLRUObjHashEntry entry)
{	
	if(entry != null)
	{
		// Head and tail are moved off the entry before remove runs, because remove patches only
		// the neighbours.
		if(entry == head)
		{
			head = entry.getNext();
			if(head == null)
			{
				tail = null;
			}
		}
		else if(entry == tail)
		{
			tail = entry.getPrev(); 
			if(tail == null)
			{
				head = null;
			}
		}

		entry.remove();
	}
}

}
