/*
 * Pairs a cached page with the LSN recorded for it. The page's database id and page id are copied
 * at construction and again whenever setPage swaps in another page, while the LSN stays unchanged.
 */
package com.taldevex.cache;

import com.taldevex.wal.walLSN;

public class cacheDirtyObject
{
	private cacheCorePage page;

	private int dbId;

	private int pageId;

	private walLSN dirtyLsn;

	public cacheDirtyObject(
		cacheCorePage page, walLSN dirtyLsn)
	{
		this.page = page;
		this.dirtyLsn = dirtyLsn;

		dbId = this.page.getDbid();
		pageId = this.page.getPageId();
	}

	public cacheCorePage getPage()
	{
		// return page
		return page;
	}

	public int getPageDbId()
	{
		return dbId;
	}

	public int getPageId()
	{
		return pageId;
	}

	public walLSN getPageDirtyLsn()
	{
		return dirtyLsn;
	}

	public void setPage(cacheCorePage page2)
	{
		page = page2;

		dbId = page.getDbid();

		pageId = page.getPageId();
	}
}
