/*
 * Holds one cached command with its current borrower count (useCount) and lifetime count
 * (totalUses), plus prev2/next3 links that chain entries sharing a query string;
 * ApiCache.findEntry discards idle entries that are marked or heavily used.
 */
package com.taldevex.api;

import com.taldevex.collxn.collxnLRUObjHashEntry;
import com.taldevex.command.CachedCommand;

public class ApiCacheEntry extends collxnLRUObjHashEntry
{
	protected boolean marked = false;
	protected ApiCacheEntry prev2, next3;
	/**
	 * Both start at the constructor's count; incrementUse raises both, while release lowers only
	 * useCount.
	 */
	protected int useCount, totalUses;
	
    public ApiCacheEntry(String queryString, CachedCommand compliedCommand, int count)
	{
		super(queryString, compliedCommand);
		useCount = count;
		totalUses = count;
		prev2 = null;
		next3 = null;
	}
	
    public void release()
	{
		decrementUse();
	}
	
    public void decrementUse()
	{
		--useCount;
	}

	public void incrementUse()
    {
        ++useCount;
        ++totalUses;
    }

    public CachedCommand getCommand()
	{
		return (CachedCommand)getValue();
	}
	
    public ApiCacheEntry getPrev2()
	{
		return prev2;
	}

    public ApiCacheEntry getNext2()
	{
		return next3;
	}
	
    public int getUseCount()
	{
		return useCount;
	}
	
    public void markForRemoval()
	{
		marked = true;
	}
	
    public boolean isMarked()
	{
		return marked;
	}
}
