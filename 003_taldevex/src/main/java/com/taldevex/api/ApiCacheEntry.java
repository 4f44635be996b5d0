package com.taldevex.api;

import com.taldevex.collxn.collxnLRUObjHashEntry;
import com.taldevex.command.Command;

/**
 * Entry in the API statement cache.
 * @see com.taldevex.api.ApiCache
 */


public class ApiCacheEntry extends collxnLRUObjHashEntry
{
      /**
       * A new entry starts with its pin count and use count both equal to the given count; the
       * cache creates entries with 1, meaning held by the creator.
       */
      public ApiCacheEntry(String k, Command av, int pinCount)
      {
          super(k, av);
          this.pinCount = pinCount;
          this.useCount = pinCount;
          previous = null;
          next = null;
      }

    /**
     * Each acquire, and each creation with count 1, must be matched by exactly one release, or the
     * entry can never be evicted.
     */
    public void release()
    {
        unpin();
    }

    public void unpin()
    {
        pinCount--;
    }
    
    public void acquire()
    {
        pinCount++;
        useCount++;
    }
    
    public Command getStatement()
    {
        return (Command)getValue();
    }
    
    public ApiCacheEntry getPreviousEntry()
    {
        return previous;
    }

    public ApiCacheEntry getNextEntry()
    {
        return next;
    }

    public int getPinCount()
    {
        return pinCount;
    }

    /**
     * A marked entry is removed on its next lookup once it is unused, and is never handed out
     * again.
     */
    public void markPinned()
    {
        pinned = true;
    }

    public boolean isPinned()
    {
        return pinned;
    }
    
    
    protected boolean pinned = false;
    
    protected int pinCount; // number of current users of this entry

    protected int useCount; // the number of times the statement has been retrieved from cache
    
    
    protected ApiCacheEntry previous; // previous entry with the same key
    
    protected ApiCacheEntry next; // next entry with the same key
}
