package com.taldevex.cache;

import com.taldevex.dbexcp.dbexcpException;

/**
 * This class gives static access to pages of the cacheManager
 *
 */

public class CachePageAccessor
{

    /** 
     * getPage2 is a wrapper for getting a cache page from the
     * cacheManager
     *
     * @param pageNo the page number to get
     * @param pageFactory the factory used to create the page
     * @return the requested page
     * @exception dbexcpException is thrown if the operation fails
     */
    public static CachedPage getPage2(int pageNo, cacheIPageFactory pageFactory)
	    throws dbexcpException
    {
	// This always goes through the cacheManager instance returned by getCacheManager.
	return (cacheManager.getCacheManager()).getPage( pageNo, pageFactory);
    }

}
