/*
 * Default page factory: makePage builds a plain cacheCorePage for the given page id, and
 * getPageType reports the core type, 1.
 */
package com.taldevex.cache;

import com.taldevex.dbexcp.dbexcpException;

public class cacheCorePageFactory
	implements cacheIPageFactory
{

	/**
	* makePage
	*/
	public cacheCorePage
	makePage(int pageId)
		throws dbexcpException
	{
		return(new cacheCorePage(pageId));
	}

	/**
	* getPageType
	*/
	public int
	getPageType()
	{
		return cachePageTypes.cachePageTypeCore;
	}

}
