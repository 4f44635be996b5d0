package com.taldevex.api;

import com.taldevex.collxn.collxnLRUObjHashtable;
import com.taldevex.command.commandInterface;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;

/**
 * Provides caching mechanism for pre-compiled statements (prepared or callable).
 * Using Least-Recently-Used (LRU) algorithm to determine which entry to 
 * remove from the cache. 
 * Caching is enabled when the configured SQL caching size is greater than zero.
 * 
 *
 * @see apiConnection
 * @see apiPreparedStatement
 * @see apiCallableStatement
 */

public class apiCache
{
	private static collxnLRUObjHashtable m_apiHashTable; 
	private static int m_cachedCount;
	private static int m_cachingSize;
	private static boolean m_cachingOn=false;
	private static int MAX_REUSED_COUNT=200;

	static {
		m_cachedCount=0;
		m_cachingSize = dbgaProperties.getPropertiesSqlCachingSize();
		m_cachingOn = (m_cachingSize > 0);

		if (m_cachingOn) {
			// The table has room for half again the entry limit, e.g. 150 slots for a size of 100.
			m_apiHashTable = new collxnLRUObjHashtable(
						(int)(m_cachingSize * 1.5));
		}
	}

	/**
	 * Clears the cached entries.
	 * Entries without references are removed; entries that are still
	 * referenced are marked invalid.
	 *
	 * @param close not used
	 *
	 * @exception dbexcpException if an error occurs while clearing the cache
	 */
	public synchronized static void clear(boolean close) 
							throws dbexcpException {
		// Entries still in use cannot be released now, so they are marked and dropped the next
		// time get finds them free.
		if (!m_cachingOn) {
			return;
		}
		
		apiCachedEntry ptr = (apiCachedEntry) 
				m_apiHashTable.getLeastRecentlyUsed();
		while(ptr != null) {
			// The next entry is taken first because remove unlinks the current one.
			apiCachedEntry nextPtr = (apiCachedEntry) ptr.getNext();
			
			if (ptr.m_refCount == 0) {
				remove(ptr);
			}
			else {
				ptr.setInvalidFlag();
			}
			
			ptr = nextPtr;
		}
	}
    
	/**
	 * Hands out only an unused entry of the key, walking its duplicate chain; worn or invalid
	 * unused entries are removed on the way. Null means none is free.
	 */
	public static synchronized apiCachedEntry get(String key) 
			throws dbexcpException {
		// Throws when caching is off, since the table is never created then.
		apiCachedEntry match = (apiCachedEntry) m_apiHashTable.getEntry(
				new apiCachedEntry(key, null, 0));
		while(match != null) {
			if (match.m_refCount != 0) {
				match = match.m_dupNext;
				continue;
			}

			// An entry is retired after 200 uses.
			if ((match.m_accuCount >= MAX_REUSED_COUNT) 
				|| match.isInvalid()) {
				apiCachedEntry nextMatch = match.m_dupNext;
				remove(match);
				match = nextMatch;
				continue;
			}
			match.incrementRefCount();
			break;
		}
		return match;
	}

  	public static boolean isCachingOn() {
		return(m_cachingOn);
	}

  	/**
  	 * Returns null when the cache is still full after cleanup; the caller then keeps the statement
  	 * uncached.
  	 */
  	public static synchronized apiCachedEntry put(String key, commandInterface value)
				throws dbexcpException {
		cleanup();

		if (m_cachedCount >= m_cachingSize) {
			return null;
		}

		apiCachedEntry entry = new apiCachedEntry(key, value, 1); 
		m_cachedCount++;
    	// A key already present yields its old head; the new entry becomes the head and the old
    	// one is chained behind it.
    	apiCachedEntry dupEntry = (apiCachedEntry) m_apiHashTable.putEntry(entry);
		
		if (dupEntry != null) {
			//duplicate key
			//add linked-list entry
			m_apiHashTable.putLink(dupEntry);
			entry.m_dupNext = dupEntry;
			dupEntry.m_dupPrev= entry;
		}
		
		return entry;
	}

	private static void cleanup() throws dbexcpException {
		if (!m_cachingOn) {
			return;
		}
		
		if (m_cachedCount < m_cachingSize) {
			return;
		}

		// attempt to clean up certain amount of entries
		// that are no longer being referenced
		// use LRU way to do it here
		int freed=0;
		apiCachedEntry ptr = (apiCachedEntry)
				m_apiHashTable.getLeastRecentlyUsed();
		// Frees up to one third of the limit plus one unused entry, starting from the least
		// recently used; entries in use are skipped.
		while ((freed <= (m_cachingSize/3)) && (ptr != null)) {
			if (ptr.m_refCount == 0) {
				apiCachedEntry nextPtr = (apiCachedEntry) ptr.getNext();
				remove(ptr);
				freed++;
				ptr = nextPtr;
			}
			else {
				ptr = (apiCachedEntry) ptr.getNext();
			}
		}
	}
	
	/**
	 * The head of a chain is the one registered under the key, so removing it promotes the next
	 * duplicate into the table.
	 */
	private static void remove(apiCachedEntry removeEntry) 
				throws dbexcpException {
    	//remove entry from link list, if necessary   
    	removeEntry.clean();
    	
    	if (removeEntry.m_dupPrev == null) {
    		//need to remove key from registry
    		m_apiHashTable.removeEntry(removeEntry);
    		if (removeEntry.m_dupNext != null) {
    			//duplicate key
    			//remove link and add dupNext to the registry
    			m_apiHashTable.removeLink(removeEntry.m_dupNext);
    			m_apiHashTable.putEntry(removeEntry.m_dupNext);
    			removeEntry.m_dupNext.m_dupPrev = null;
    		}
    	}
    	else {
    		removeEntry.m_dupPrev.m_dupNext = removeEntry.m_dupNext;
    		if (removeEntry.m_dupNext != null) {
    			removeEntry.m_dupNext.m_dupPrev = removeEntry.m_dupPrev;
    		}
    		m_apiHashTable.removeLink(removeEntry);
    	}
    	
    	// Resources are released a second time here, since clean already did so.
    	removeEntry.getCmdInterface().releaseResources();
	    m_cachedCount--;

	}
}
