/*
 * Pairs a cached page with a log position. getPageId asks the current page each time, so it
 * follows any page set through setPage.
 */
package com.taldevex.cache;

import com.taldevex.wal.LogPosition;

public class PageLsn 
{
    private CachePage page;
    private LogPosition lsn;
    
    public PageLsn(CachePage p, LogPosition lsn2) 
    {
        page = p;
        lsn = lsn2;
    }
    
    public CachePage getPage() 
    {
        return page;
    }
    
    public int getPageId() 
    {
        return page.getPageId();
    }
    
    public LogPosition getLsn() 
    {
        return lsn;
    }
    
    public void setPage(CachePage p) 
    {
        page = p;
    }
}
