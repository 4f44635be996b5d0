package com.taldevex.btree;

import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.spmgr.spmgrSpaceManager;

/** 
* Helper methods for getting and allocating btree pages
* through single function calls.
*/
public class btreeStatic
{
	public static btreePageFactory	m_PageFactory = 
		new btreePageFactory();
	public static btreeRootPageFactory	m_RootPageFactory = 
		new btreeRootPageFactory();
	public static btreeControlPageFactory	m_ControlPageFactory = 
		new btreeControlPageFactory();

	/**
	* allocate a page with non supervisory type and
	* belonging to spaceid.
	*/
	public static btreePage allocatePage(int spaceid) 
		throws dbexcpException
	{
		return (btreePage) 
			getSpaceManager().allocatePage(
				m_PageFactory, spaceid, false);
	}
	public static btreeControlPage allocateControlPage(int spaceid)
		throws dbexcpException
	{
		return (btreeControlPage) 
			getSpaceManager().allocatePage(
				m_ControlPageFactory, spaceid, false);
	}


	/**
	 * Gets the reference to the btreePage.
	 *
	 * @param pageId id of the page
         * @throws dbexcpException if there was a failure.
	 * @return btreePage
         */
	public static btreePage getPage(int pageId)
		throws dbexcpException
	{
		return (btreePage) cacheManager.getCacheManager().
			getPage(pageId, m_PageFactory);
	}

	/**
	 * Gets the reference to the btreeRootPage.
	 *
	 * @param pageId id of the page
         * @throws dbexcpException if there was a failure.
	 * @return btreeRootPage
         */
	public static btreeRootPage getRootPage(int pageId)
		throws dbexcpException
	{
		return (btreeRootPage) cacheManager.getCacheManager().
			getPage(pageId, m_RootPageFactory);
	}

	/**
	 * Gets the reference to the btreeControlPage.
	 *
	 * @param pageId id of the page
         * @throws dbexcpException if there was a failure.
	 * @return btreeControlPage
         */
	public static btreeControlPage getControlPage(int pageId)
		throws dbexcpException
	{
		return (btreeControlPage) cacheManager.getCacheManager().
			getPage(pageId, m_ControlPageFactory);
	}

	/**
	 * Prepare the control page and returns the reference to the 
	 * btreeControlPage.
	 *
	 * @param pageId id of the page
         * @throws dbexcpException if there was a failure.
	 * @return btreeControlPage
         */
	public static btreeControlPage getControlPageForModify(int pageId)
		throws dbexcpException
	{
		btreeControlPage cp = getControlPage(pageId);
		cp.prepareForModify();
		return cp;
	}

	/**
	 * Gets the 'Space Manager' from the system.
	 *
	 * @return spmgrSpaceManager
         */
	private static spmgrSpaceManager getSpaceManager()
		throws dbexcpException
	{
		return spmgrSpaceManager.getSpaceManager();
	}
}
