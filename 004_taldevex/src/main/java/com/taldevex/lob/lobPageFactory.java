/*
 * Page factory that builds a new lobPage for each requested page id and reports 14 as its page
 * type.
 */
package com.taldevex.lob;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

public class lobPageFactory implements cacheIPageFactory
{
	public cacheCorePage makePage(int pageId) throws dbexcpException
	{
		return new lobPage(pageId);
	}
	
	public int getPageType()
	{
		return 14;
	}
}
