/*
 * Static shortcut that fetches a page through the cacheManager singleton, passing the factory
 * along.
 */
package com.taldevex.cache;

import com.taldevex.dbexcp.dbexcpException;

public class cacheStatic {

    /** 
     * getPage
     */
    public static cacheCorePage getPage(int pageId, cacheIPageFactory factory)
        throws dbexcpException
    {
        return cacheManager.getCacheManager().getPage(pageId, factory);
    }
}
