package com.taldevex.syscat;

import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sprel.SpRelManager;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;

/**
 * Gives access to the ids held in the system catalog header page and
 * allocates new object ids.
 *
 */
public class CatalogIds
{
	static CatalogPageFactory headerPageKey = new CatalogPageFactory();
	
	public static CatalogPage getHeaderPage() throws dbexcpException
	{
		// The header is cache page 3, and every caller must release the page returned.
		return (CatalogPage)cacheManager.getCacheManager().getPage(3, headerPageKey);
	}

	/**
	 * Get this ID value.
	 * @exception dbexcpException
	 */
	public static int getIdValue(int index) throws dbexcpException
	{
		CatalogPage headerPage = getHeaderPage();
		try {
			// A slot still holding zero makes getPageId throw, and the finally block releases the
			// page anyway.
			return headerPage.getPageId(index);
		} finally {
			headerPage.release();
		}
	}

	/**
	 * Allocate the next object id and force the header page to disk.
	 * @exception dbexcpException
	 */
	public static synchronized int allocateId() throws dbexcpException
	{
		CatalogPage headerPage = getHeaderPage();
		// getPageManager raises slot 0 before returning it. Starting from 1000, the first id
		// handed out is therefore 1001.
		int allocatedValue = headerPage.getPageManager();
		cacheManager.getCacheManager().forceWrite(headerPage);
		headerPage.release();
		return allocatedValue;
	}

	/**
	 * Loads the id of header slot 29 if it is not set yet, commits it and
	 * enables the SpRelManager.
	 */
	public synchronized static void initCatalogIds() throws dbexcpException
	{
		CatalogPage headerPage = getHeaderPage();
		// A zero in slot 29 marks a header not yet set up for it. Otherwise the page is only
		// released and SpRelManager is left untouched.
		if(headerPage.getPageIdAt(29) == 0)
		{
			transxnManager.getTxnManager().startTransaction();
			// The page is locked inside the new transaction before the slot changes, and it is
			// forced out before the commit.
			headerPage.lockPage();
			headerPage.loadPageId(29);
			cacheManager.getCacheManager().forceWrite(headerPage);
			new transxnCommit().execute();
			headerPage.release();
			
			SpRelManager.getInstance().setEnabled(true);
		}
		else
			headerPage.release();
	}

	/**
	 * Loads the ids of header slots 30 and 31.
	 * @exception dbexcpException
	 */
	public synchronized static void initUserIds() throws dbexcpException
	{
		CatalogPage headerPage = getHeaderPage();
		// These loaders test nothing first and replace the slots on every call.
		headerPage.lockPage();
		headerPage.loadPageId(30);
		headerPage.loadPageId(31);
		headerPage.release();
	}

	/**
	 * Loads the id of header slot 32.
	 * @exception dbexcpException
	 */
	public synchronized static void initIndexIds()
		throws dbexcpException
	{
		CatalogPage headerPage = getHeaderPage();
		headerPage.lockPage();
		headerPage.loadPageId(32);
		headerPage.release();
	}

	/**
	 * Loads the id of header slot 33.
	 * @exception dbexcpException
	 */
	public synchronized static void initRoutineIds()
		throws dbexcpException
	{
		CatalogPage headerPage = getHeaderPage();
		headerPage.lockPage();
		headerPage.loadPageId(33);
		headerPage.release();
	}
}
