package com.taldevex.cache;

import com.taldevex.dbexcp.dbexcpException;

/**
 * Utility class to provide hooks into the cacheManager class
 */ 
public class CachePageLoader 
{
    public CachePageLoader() 
    {
    }

    /**
     * Loads through the shared cacheManager. pageFactory decides which page class is built.
     */
    public static CachePage loadPage(int pageId, cacheIPageFactory pageFactory) throws dbexcpException 
    {
        // calls cachemanager's public method with both parameters
        return cacheManager.getCacheManager().getPage(pageId, pageFactory);
    }
}
