/*
 * Builds syscatHeaderPage objects for the cache manager when a header page is loaded, and reports
 * page type 7.
 */
package com.taldevex.syscat;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

public
class syscatHeaderPageFactory implements cacheIPageFactory
{
	public cacheCorePage makePage(int p_pageId)
		throws dbexcpException
	{
		return new syscatHeaderPage(p_pageId);
	}
	
	public int getPageType()
	{
		return 7;
	}
}
