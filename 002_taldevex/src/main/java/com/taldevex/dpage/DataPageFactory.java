/*
 * Creates DataPage objects for the cache by page id and reports page type 2 for them.
 */
package com.taldevex.dpage;

import com.taldevex.cache.CachedPage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

public class DataPageFactory implements cacheIPageFactory {

	/**
	 * A shared instance; fetchById builds its own factory instead of using it.
	 */
	public static DataPageFactory INSTANCE = new DataPageFactory();

	public CachedPage makePage(int pageId) throws dbexcpException {
		return new DataPage(pageId);
	}

	public int getPageType() {
		return 2;
	}

}
