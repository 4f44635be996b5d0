/*
 * Pairs a page id with an LSN; both are set only in the constructor, and the class has no setters.
 */
package com.taldevex.cache;

import com.taldevex.wal.walLSN;

public class cacheDirtyPageInfo
{
	/**
	 * Constructor
	 */
	public
	cacheDirtyPageInfo(int nPageId, walLSN lsn)
	{
		m_PageId = nPageId;
		m_LSN    = lsn;
	}


	/**
	 * Page ID
	 */
	public int
	getPageId()
	{
		return m_PageId;
	}

	/**
	 * LSN
	 */
	public walLSN
	getLSN()
	{
		return m_LSN;
	}

	/**
 	 * Private data
 	 */
	private int m_PageId;
	private walLSN  m_LSN;
}
