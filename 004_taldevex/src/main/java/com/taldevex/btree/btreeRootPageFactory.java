package com.taldevex.btree;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cachePageTypes;
import com.taldevex.dbexcp.dbexcpException;

/**
* This class is a special factory intended to support
* new pages created as roots for btree index.
*/

public class btreeRootPageFactory implements cacheIPageFactory
{
	/**
	 * Constructor
	 */
	public btreeRootPageFactory()
	{}

	/**
	 * Creates a btree root page.
	 *
	 * @param pageId - id of the page prepare.
	 * @return cacheCorePage representing btree root page.
	 */
	public cacheCorePage makePage(int pageId)
		throws dbexcpException
	{
		// Its page type 6 matches the type btreeSortedCreate stamps on the root it builds.
		return new btreeRootPage(pageId);
	}

	/**
	 * gets the page type supported by this factory.
	 *
	 * @return int the type corresponding to this factory.
	 */
	public int getPageType()
	{
		return cachePageTypes.cachePageTypeBtreeRoot;
	}
}
