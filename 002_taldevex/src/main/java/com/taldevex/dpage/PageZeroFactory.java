/*
 * Creates PageZero objects for the cache by page id and reports page type 15 for them.
 */
package com.taldevex.dpage;

import com.taldevex.cache.CachedPage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

public class PageZeroFactory implements cacheIPageFactory {

	public CachedPage makePage(int pageId) throws dbexcpException {
		return new PageZero(pageId);
	}

	public int getPageType() {
		return 15;
	}
}
