/*
 * Cache page factory that builds a DataPage for a page id using the one-argument constructor,
 * reports page type 2, and keeps a shared instance in INSTANCE.
 */
package com.taldevex.dpage;

import com.taldevex.cache.CachePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Use to create a linked page.
*/
public class LinkedPageFactory implements cacheIPageFactory
{
	public static LinkedPageFactory INSTANCE = new LinkedPageFactory();

	public CachePage makePage(int pageId) throws dbexcpException
	{
        return new DataPage(pageId);
    }

	public int getPageType()
	{
		return 2;
	}
}
