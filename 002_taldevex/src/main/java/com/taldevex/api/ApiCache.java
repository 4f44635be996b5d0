/*
 * Caches compiled commands per query string for the current database, sized by the SQLCaching.size
 * database property; a size of zero or less disables it and no table is built. Entries sharing a
 * key form a chain through prev2 and next3: the newest sits in the hash table and older ones are
 * registered as links. addEntry pushes a new, already-in-use entry onto the chain head, findEntry
 * hands out the first idle one, and removeEntry keeps the chain, the table and the count
 * consistent.
 */
package com.taldevex.api;

import com.taldevex.collxn.collxnLRUObjHashtable;
import com.taldevex.command.CachedCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

	/* LRU cache of compiled commands keyed by their query string.
	 * Entries with a use count above zero are only marked when evicted,
	 * unused ones are removed.
	 */
	
public class ApiCache 
{
	/**
	 * Counts every entry, including older ones chained behind a table head; compared against size
	 * to decide eviction.
	 */
	private int count = 0;

	private	collxnLRUObjHashtable lruTable;

	private int size;
	private boolean enabled;
    private static int maxEntries = 200;
	
	public ApiCache()
	{
	    size = sessionManager.getCurrentDatabase().getDbProps().getIntValue(
					"SQLCaching.size");
		
	    enabled = size > 0;
		if ( enabled )
			lruTable = new collxnLRUObjHashtable((int)(size * 1.5));
	}
	
  
    public static ApiCache getCurrent()
	{
		return sessionManager.getCurrentDatabase().getApiCache();
    }
    
    public synchronized void evictEntries(boolean isCloseConnection) throws dbexcpException
	{
		if ( !enabled )
		{
			return;
		}

		ApiCacheEntry cacheEntry = (ApiCacheEntry)lruTable.getLeastRecentlyUsed();
		while(cacheEntry != null)
		{
			ApiCacheEntry nextCacheEntry = (ApiCacheEntry)cacheEntry.getNext();
			if(cacheEntry.useCount == 0)
			{
				removeEntry(cacheEntry);
			}
			else
			{
				cacheEntry.markForRemoval();
			}
			cacheEntry = nextCacheEntry;
		}
	}

	private void evictIfFull() throws dbexcpException
	{
		if (!enabled || count < size )
		{
			return;
		}
		
		// get the least recently used ApiCacheEntry
		ApiCacheEntry cacheEntry = (ApiCacheEntry)lruTable.getLeastRecentlyUsed();
		int removeCount = 0;
		
		// Removes at most size/3 + 1 idle entries per call: with size 200 the loop stops after 67
		// removals. Entries still in use are stepped over and kept.
		while((removeCount <= (size / 3)) 
			&& (cacheEntry != null))
		{
			if(cacheEntry.useCount == 0)
			{
				ApiCacheEntry nextCacheEntry = (ApiCacheEntry) cacheEntry.getNext();
				// remove the entry
				removeEntry(cacheEntry);
				removeCount++;
				cacheEntry = nextCacheEntry;
			}
			else
			{
			      cacheEntry = (ApiCacheEntry)cacheEntry.getNext();
			}	
		}
		
	}
	
	

	//Find an unused entry in the cache and mark it as used.
	//Marked or heavily used entries found on the way are removed.

    public synchronized ApiCacheEntry findEntry(String key) throws dbexcpException
	{
		ApiCacheEntry argument = new ApiCacheEntry(key, null, 0);
        ApiCacheEntry cacheEntry = (ApiCacheEntry) lruTable.getEntry(argument);
		while(cacheEntry != null)
		{
			if(cacheEntry.useCount == 0)
			{
	            if (cacheEntry.totalUses >= maxEntries || cacheEntry.isMarked())
	            {
					ApiCacheEntry prev = cacheEntry;
					cacheEntry = (ApiCacheEntry)cacheEntry.getNext2();
	                removeEntry(prev);
	            }
	            else
	            {
					cacheEntry.incrementUse();
					break;
	            }
			}
			else
			{
				cacheEntry = (ApiCacheEntry)cacheEntry.getNext2();
			}
		}

		return cacheEntry;
    }

    public boolean isEnabled()
	{
		return enabled;
	}

	public synchronized ApiCacheEntry addEntry(String key, CachedCommand command) throws dbexcpException
	{
		evictIfFull();
		// Still full when every old entry was in use, or when the cache is disabled (size 0 or
		// less), so the command is not cached and null is returned.
		if(count >= size)
		{
			return null;
		}
		ApiCacheEntry cacheEntry = new ApiCacheEntry(key, command, 1);
		count++;
		
		// putEntry returns the previous head for this key; it is chained behind the new entry and
		// kept reachable as a link.
		ApiCacheEntry prev = (ApiCacheEntry) lruTable.putEntry(cacheEntry);
		if(prev != null)
		{
			cacheEntry.next3 = prev;
			prev.prev2 = cacheEntry;
			lruTable.putLink(prev);
		}
				
		return cacheEntry;
	}

	
	private void removeEntry(ApiCacheEntry cacheEntry) 
		throws dbexcpException
	{
		// A chain head lives in the hash table, so its successor must be promoted into the table;
		// a non-head entry is just spliced out of the chain.
		if(cacheEntry.prev2 == null)
		{
			lruTable.removeEntry(cacheEntry);
			if(cacheEntry.next3 != null)
			{
				lruTable.removeLink(cacheEntry.next3);
				lruTable.putEntry(cacheEntry.next3);
				cacheEntry.next3.prev2 = null;
			}
		}
		else
		{
			cacheEntry.prev2.next3 = cacheEntry.next3;
			if(cacheEntry.next3 != null)
			{
				cacheEntry.next3.prev2 = cacheEntry.prev2;
			}
			lruTable.removeLink(cacheEntry);
		}
		count--;
	}
}
