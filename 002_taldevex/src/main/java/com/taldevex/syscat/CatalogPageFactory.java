/*
 * Supplies the page cache with CatalogPage objects: makePage wraps a page number in a new
 * CatalogPage, and getPageType reports type 7.
 */
package com.taldevex.syscat;

import com.taldevex.cache.CachedPage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

public class CatalogPageFactory implements cacheIPageFactory {

	public CachedPage makePage(int pageNo) throws dbexcpException {
		return new CatalogPage(pageNo);
	}

	public int getPageType() {
		return 7;
	}
}
