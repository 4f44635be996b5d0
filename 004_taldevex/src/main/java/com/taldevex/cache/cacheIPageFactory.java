/*
 * Creates a page for a page id and reports the page type it makes.
 */
package com.taldevex.cache;

import com.taldevex.dbexcp.dbexcpException;

public interface cacheIPageFactory
{
	public cacheCorePage
	makePage(int pageId)
		throws dbexcpException;

	public int
	getPageType();
}
