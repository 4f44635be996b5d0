package com.taldevex.syscat;

import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sprel.sprelManager;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;

/**
 * This class contains static methods to modify syscatHeaderPage for creating 
 * System Catalog Internal tables and incrementing system catalog ids.
 */
public class syscatHeaderPageStatic
{

	static syscatHeaderPageFactory SCBFactory= new syscatHeaderPageFactory();

	/**
	 * The header page is always page 3; callers must release the page they get.
	 */
	public static syscatHeaderPage getSyscatHeaderPage() throws dbexcpException
	{
		return (syscatHeaderPage)cacheManager.getCacheManager().getPage(3,SCBFactory);
	}
		

	public static int getSystemCatalogInternalPageId(int whichSystemCatalog)
		throws dbexcpException
	{
		syscatHeaderPage pg = getSyscatHeaderPage();
		int retVal = pg.getSystemCatalogInternalPageId(whichSystemCatalog);
		pg.releasePage();
		return (retVal);
	}

	public static synchronized int incrementNextSystemCatalogId()
		throws dbexcpException
	{
		syscatHeaderPage pg = getSyscatHeaderPage();
		// prepareForModify method of dpageDataPage called in the function.
		int retval = pg.incrementNextSystemCatalogId();
		// The new id is forced to disk at once, so a restart cannot hand out the same id twice.
		cacheManager.getCacheManager().forceWrite(pg);
		pg.releasePage();	
		return retval;
	}
	
	public static synchronized void checkAndCreateSpaceRelInternalCatalog()
		throws dbexcpException
	{
	    /* If the space relation internal catalog has no page yet, it is created
	    in its own committed transaction and marked as existing. */
		
		syscatHeaderPage pg = getSyscatHeaderPage();

		// A page id of 0 means catalog 29 has no btree yet.
		if(pg.getSystemCatalogInternalPageId(29)==0)
		{
			transxnManager.getTxnManager().startTransaction();
			pg.prepareForModify();
			pg.createSystemInternalCatalog(29);
			cacheManager.getCacheManager().forceWrite(pg);
			// The commit comes after the forced write and before the checkpoint, so the new root
			// page id is durable before the space relation catalog is marked as existing.
			new transxnCommit().execute();
			pg.releasePage();
			cacheManager.getCacheManager().writeAllBuffersAndCheckpoint();
			sprelManager.getSprelManager().setSpaceRelInternalCatalogExists(true);
		}
		else
		{
			pg.releasePage();
			return;
		}

	}

}
