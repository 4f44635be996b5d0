/*
 * Cache page factory that builds a BtreePage for the given page key and reports page type 5.
 */
package com.taldevex.btree;

import com.taldevex.cache.CachePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Page factory for index pages.
 */
public class IndexPageFactory implements cacheIPageFactory {

	public CachePage makePage(int pageKey) throws dbexcpException {
		return new BtreePage(pageKey);
	}
	public int getPageType() {
		return(5);
	}
}
