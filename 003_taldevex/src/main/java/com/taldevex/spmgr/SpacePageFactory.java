/*
 * Page factory that the cache manager uses to build SpaceAllocPage objects; it reports page type 4
 * for them.
 */
package com.taldevex.spmgr;

import com.taldevex.cache.CachePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

public class SpacePageFactory 
	implements cacheIPageFactory
{	
	public CachePage makePage( int pageId ) throws dbexcpException
	{
		return new SpaceAllocPage( pageId );
	}
	
	public int getPageType()
	{
		return 4;
	}
}
