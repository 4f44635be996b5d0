/*
 * Cache page factory that builds a BtreePageUpdate for the given page key and reports page type
 * 12.
 */
package com.taldevex.btree;

import com.taldevex.cache.CachePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Page factory for index control pages.
 */
public class ControlPageFactory implements cacheIPageFactory {

	public CachePage makePage(int pageKey) throws dbexcpException {
		return new BtreePageUpdate(pageKey);
	}
	public int getPageType() {
		return(12);
	}
}
