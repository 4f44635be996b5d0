package com.taldevex.cache;

import com.taldevex.dbexcp.dbexcpException;

/**
 * This class is used for cache factories
 */

public class DefaultPageFactory implements cacheIPageFactory
{

    /**
     * makePage is used to make a new cachedPage
     *
     * @param pageNo the page number to use
     * @return the newly created page
     * @exception dbexcpException is thrown if the operation fails
     */
    public CachedPage makePage(int pageNo) throws dbexcpException
    {
	// Pages are created with only their number; the factory adds no other state.
	return new CachedPage(pageNo);
    }

    /**
     * getPageType is used to get the type of the page
     * 
     * @return the page type of this factory
     */
    public int getPageType()
    {
	// Callers use this type code to tell apart pages made by different factories.
	return 1;
    }
}
