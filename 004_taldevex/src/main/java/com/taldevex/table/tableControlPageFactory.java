package com.taldevex.table;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

/**
 * A concrete impl of a factory for creating tableControlPage objects. 
 *
 * 
 */
public class tableControlPageFactory implements cacheIPageFactory
{
	/**
	 * Returns a cacheCorePage object that represent the on-disk
	 * structure of a table control page.
	 *
	 * @param pageId	
	 * 
	 */
	public cacheCorePage makePage(int pageId)
		throws dbexcpException
	{
		return new tableControlPage(pageId);
	}

	/**
	 * Gets page type.
	 *
	 * @return int page type.
	 */
	public int getPageType()
	{
		// Type code 8 identifies table control pages built by this factory.
		return 8;
	}
}
