/*
 * Caches statement entries for one database in an LRU hash table keyed by string, where several
 * entries may share a key and are chained through their previous and next fields. getEntry hands
 * out an idle entry and pins it, and createEntry makes room and then adds a new entry that is
 * already pinned. Callers unpin entries through ApiCacheEntry. evictEntries drops idle entries and
 * marks busy ones, so that getEntry discards them once they are idle. The public mutators are
 * synchronized on the cache, and entryCount is compared against the configured size to decide when
 * to evict.
 */
package com.taldevex.api;

import com.taldevex.collxn.collxnLRUObjHashtable;
import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

/**
 *@see com.taldevex.api.ApiConnection
 */

public class ApiCache 
{
    public ApiCache()
    {
        // The size comes from the current database's ini parameters. Zero or a negative value
        // disables the cache, and then no table is allocated.
        cacheSize = sessionManager.getCurrentDatabase().
            getDatabaseIniParams().getSQLCachingSize();
        
        enabled = (cacheSize > 0);
        if (enabled)
        {
            // The table is given 1.5 times the entry limit, truncated to int. For example, a size
            // of 100 gives 150 and a size of 7 gives 10.
            entries = new collxnLRUObjHashtable((int)((double)cacheSize*1.5));
        }
    }
        
    /**
     * Get the statement cache for the current database
     */
    public static ApiCache getCurrentApiCache( )
    {
        return sessionManager.getCurrentDatabase( ).getApiCache( );
    }
    
    
    
    /**
     * Remove all unpinned entries from the cache and mark the pinned ones,
     * so that they are removed once they are released.
     */
    public synchronized void evictEntries(boolean offline)
        throws dbexcpException
    {
        if (!enabled)
            return;
        
        ApiCacheEntry currentEntry = (ApiCacheEntry)entries.getLeastRecentlyUsed();
        while (currentEntry != null)
        {
            // The successor is read before removeEntry runs, because removal unlinks the current
            // entry.
            ApiCacheEntry nextEntry = (ApiCacheEntry)currentEntry.getNext();
            if (currentEntry.pinCount == 0 )
            {
                removeEntry(currentEntry);
            }
            else 
            {
                // A marked entry stays while it is in use. getEntry removes it the first time it
                // finds the entry with a pin count of zero.
                currentEntry.markPinned();
            }
            currentEntry = nextEntry;
        }
    }


    /**
     * Get a statement from the table. Increment the pin count
     * of the returned entry. Entries used too often or marked
     * are removed on the way.
     * @param k Key to the table
     * @return the entry, or null if there is no free one
     */
    public synchronized ApiCacheEntry getEntry(String k)
        throws dbexcpException
    {
        // The probe entry carries only the key, so that the table can locate the first entry
        // stored under k.
        ApiCacheEntry entry = (ApiCacheEntry)entries.getEntry(new ApiCacheEntry(k, null, 0));
        while (entry != null)
        {
            if (entry.pinCount == 0)
            {
                // An entry starts with useCount 1 and each acquire adds one. With maxUses at 200,
                // an entry is retired when found idle after its 200th hand-out.
                if (entry.useCount >= maxUses || entry.isPinned())
                {
                    ApiCacheEntry replace = entry;
                    entry = (ApiCacheEntry)entry.next;
                    removeEntry(replace);
                }
                else
                {
                    entry.acquire();
                    break;
                }
            }
            else
            {
                // An entry in use elsewhere is skipped. A null result means no idle entry exists
                // for the key, and the caller must create one.
                entry = (ApiCacheEntry)entry.next;
            }
        }
        
        return entry;
    }

    public boolean isEnabled()
    {
        return enabled;
    }
        


    public synchronized ApiCacheEntry createEntry(String k, Command av)
        throws dbexcpException
    {
        ApiCacheEntry entry;
        
        evictIfFull();
        
        // After eviction the cache can still be full when every entry it walked was pinned. In
        // that case no entry is created and null is returned.
        if (entryCount >= cacheSize)
            return null;
        
        // The entry is created with pin count 1 and use count 1, so the creator holds it until it
        // is released.
        entry = new ApiCacheEntry(k, av, 1);
        
        entryCount++;
        
        ApiCacheEntry countEntry = (ApiCacheEntry)entries.putEntry(entry);
        if (countEntry != null)
            entries.putLink(countEntry);
        
        return entry;
    }

    
    private void evictIfFull()
        throws dbexcpException
    {
        if (!enabled)
            return;
        
        if (entryCount >= cacheSize)
        {
            int evictCount = 0;
            
            ApiCacheEntry currentEntry = (ApiCacheEntry)entries.getLeastRecentlyUsed();
            // Eviction removes up to cacheSize/3 + 1 idle entries, starting from the least
            // recently used. For example, a size of 30 allows up to 11 removals.
            while (evictCount <= cacheSize/3 && currentEntry != null)
            {
                if (currentEntry.pinCount == 0)
                {
                    ApiCacheEntry nextEntry = (ApiCacheEntry)currentEntry.getNext();
                    removeEntry(currentEntry);
                    currentEntry = nextEntry;
                    evictCount++;
                }
                else
                    currentEntry = (ApiCacheEntry)currentEntry.getNext();
            }
        }
    }

    /** Remove an entry from the hashtable
        @param entry The entry to be removed
        */
    private void removeEntry(ApiCacheEntry entry)
        throws dbexcpException
    {
        // An entry with no previous entry is the one stored in the table for its key. Its
        // successor is moved into the table so that the remaining entries under the key stay
        // reachable.
        if (entry.previous == null)
        {
            entries.removeEntry(entry);
            if (entry.next != null)
            {
                entries.removeLink(entry.next);
                entries.putEntry(entry.next);
                entry.next.previous = null;
            }
        }
        else 
        {
            entry.previous.next = entry.next;
            if (entry.next != null)
            {
                entry.next.previous = entry.previous;
            }
            entries.removeLink(entry);
        }
        
        entryCount--;
    }

    private boolean enabled;
    
    private int cacheSize;
    
    private int entryCount = 0;

    /**
     * The limit is static, so it applies to the caches of all databases.
     */
    private static int maxUses = 200;
    
        
    /** Hashing table for global statements
        */
    private collxnLRUObjHashtable entries;
}
