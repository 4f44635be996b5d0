/*
 * Cache page factory that builds a PageZero, whose constructor links the page to itself, and
 * reports page type 15.
 */
package com.taldevex.dpage;

import com.taldevex.cache.CachePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Used to created page zero.
*/
public class PageZeroFactory implements cacheIPageFactory
{
	public CachePage makePage(int pageId) throws dbexcpException
	{
        return new PageZero(pageId);
    }

	public int getPageType()
	{
		return 15;
	}
}
