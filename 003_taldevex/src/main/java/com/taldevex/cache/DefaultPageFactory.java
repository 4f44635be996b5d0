/*
 * Builds plain CachePage objects from the given id and reports page type 1 for them.
 */
package com.taldevex.cache;

import com.taldevex.dbexcp.dbexcpException;

public class DefaultPageFactory implements cacheIPageFactory 
{

    public CachePage makePage(int dbid) throws dbexcpException 
    {
         return new CachePage(dbid);
    }

    public int getPageType() 
    {
        return 1;
    }
}
