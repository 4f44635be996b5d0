package com.taldevex.btree;

import com.taldevex.cache.CachePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Page factory for the index pages that hold keys.
 */
public class DataPageFactory implements cacheIPageFactory {

	/**
	 * Builds a new BtreeSplitPage for the key; every page made here reports type 6.
	 */
	public CachePage makePage(int pageKey) throws dbexcpException {
		return new BtreeSplitPage(pageKey);
	}
	public int getPageType() {
		return(6);
	}
}
